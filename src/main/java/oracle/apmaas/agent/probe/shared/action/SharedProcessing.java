/*
 * Wraps a child operation in two calls that must receive the same InvocationInfo. Start marks it
 * synchronous and reports an outbound start. End records any throwable as a fault and then reports
 * the outbound end.
 */
package oracle.apmaas.agent.probe.shared.action;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

/**
 * A synchronous child operation made inside the current inbound operation.
 */
public class SharedProcessing {
    public static InvocationInfo handleOutboundInboundStart(InvocationHandler handler, InvocationInfo info) {
        // Set before the handler is called, so the handler sees the call as synchronous.
        info.isSynchronousCall = true;
        handler.handleOutboundStart(info);
        return info;
    }

    public static void handleOutboundInboundEnd(InvocationHandler handler, InvocationInfo info, Throwable throwable) {
        if (throwable != null) {
            // Uses the throwable's class name and message; the fault code stays null, and the
            // message may be null.
            info.addFaultContext(throwable.getClass().getName(), null, throwable.getMessage());
        }
        handler.handleOutboundEnd(info);
    }
}
