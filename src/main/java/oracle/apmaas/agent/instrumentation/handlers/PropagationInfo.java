package oracle.apmaas.agent.instrumentation.handlers;

/**
 * The context a flow carries from a caller to its callee: the flow's start, the calling operation
 * and the server and tenant it came from.
 */
public class PropagationInfo {
    public Object globalStartId;

    public Object callerId;

    public Object requestTypeId;

    public Object serverId;

    public byte[] tenantId;

    public byte[] instanceLocalSeedValue;

    public byte[] instanceGlobalSeedValue;

    public boolean isV1Compatible;

    public boolean isAsynchronous;

    /**
     * The context the callee sent back with its response, if any.
     */
    public String responseContext;

    @Override
    public String toString() {
        // Leaves out the tenant, both seed values and the response context.
        return "globalStartId=" + globalStartId + ", callerId=" + callerId + ", requestTypeId=" + requestTypeId + ", serverId=" + serverId
            + ", isV1Compatible=" + isV1Compatible + ", isAsynchronous=" + isAsynchronous;
    }
}
