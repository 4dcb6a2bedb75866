/*
 * A mutable record with public fields; only the genre is set at construction. Probes fill in the
 * name, deployment and times. The fault helpers set isFault and its details. toString prints a
 * subset of the fields and leaves out the fault message, the fault class and the target when they
 * are null.
 */
package oracle.apmaas.agent.instrumentation.handlers;

/**
 * The record of one operation, filled by a probe and completed by the invocation handler.
 */
public class InvocationInfo {
    public String operationName;

    public String operationGenre;

    public ProcessingMode processingMode;

    public String deploymentName;

    public String deploymentFileName;

    public String additionalDeploymentInfo;

    public String deploymentType;

    public Object deploymentIdKey;

    public Object deploymentId;

    public long startTimeOverride;

    public long endTimeOverride;

    public long startTime;

    public long endTime;

    public Object operationId;

    public Object clientGeneratedOperationId;

    public byte[] instanceLocalSeedValueOverride;

    public PropagationInfo propagationInfoRef;

    public boolean madeOutboundCalls;

    public boolean isSynchronousCall;

    public boolean isAsynchronousCall;

    public boolean processedStart;

    public boolean isFault;

    public String faultClass;

    public String faultCode;

    public String faultMessage;

    public String targetHost;

    public String targetPort;

    public InvocationInfo(String genre) {
        operationGenre = genre;
    }

    /**
     * Sets only the flag; a fault class, code or message set earlier stays as it was.
     */
    public void addFaultContext(boolean isFault) {
        this.isFault = isFault;
    }

    /**
     * isFault becomes true even when all three arguments are null.
     */
    public void addFaultContext(String faultClass, String faultCode, String faultMessage) {
        isFault = true;
        this.faultClass = faultClass;
        this.faultCode = faultCode;
        this.faultMessage = faultMessage;
    }

    /**
     * An error that the PHP agent reported with its message and the name of its exception.
     */
    public void addPhpFaultContext(String message, String exception) {
        // The exception name goes into faultClass and the message into faultMessage; faultCode is
        // left null.
        addFaultContext(exception, null, message);
    }

    @Override
    public String toString() {
        // The target appears only when targetHost is set, as "target=host:port", and the port
        // prints as "null" if it was never set.
        return "operationName=" + operationName + ", operationGenre=" + operationGenre + ", processingMode=" + processingMode
            + ", operationId=" + operationId + ", deploymentName=" + deploymentName + ", startTime=" + startTime + ", endTime=" + endTime
            + ", isFault=" + isFault + (faultMessage != null ? ", faultMessage=" + faultMessage : "")
            + (faultClass != null ? ", faultClass=" + faultClass : "") + (targetHost != null ? ", target=" + targetHost + ":" + targetPort : "");
    }
}
