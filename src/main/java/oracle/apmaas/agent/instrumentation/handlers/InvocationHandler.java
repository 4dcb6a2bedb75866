package oracle.apmaas.agent.instrumentation.handlers;

/**
 * Reports the operations a probe sees: inbound ones that this server serves and outbound ones it
 * calls, with the context that links them across servers.
 */
public interface InvocationHandler {
    void handleInboundStart(InvocationInfo info);

    void handleInboundEnd(InvocationInfo info);

    void handleOutboundStart(InvocationInfo info);

    void handleOutboundEnd(InvocationInfo info);

    String getPropagationContext();

    String getPropagationContextV1();

    void setPropagationContext(String context);

    void setPropagationContextV1(String context);

    void setPropagationContext(PropagationInfo info);

    String getResponsePropagationContext();

    void setResponsePropagationContext(String context);

    void resetOperationId(InvocationInfo info, Object oldOperationId, Object newOperationId);
}
