/*
 * Holds header names for carrying request and agent context across transports, a shared logger,
 * and a helper that renders the current thread's stack.
 */
package oracle.apmaas.agent.probe.shared.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;

public class Utils {

    public static final String RESPONSE_HEADER_KEY = "X-ORACLE-APMCS-REQUEST-ID";
    public static final String ACCESS_CONTROL_EXPOSE_HEADERS = "Access-Control-Expose-Headers";
    public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION);

    // Transport context header names.
    public static final String TRANSPORT_HEADER_NAME_FOR_OUTBOUND_CONTEXT = "X-ORACLE-APMAAS-OUTBOUND-CONTEXT";
    public static final String TRANSPORT_HEADER_NAME_FOR_AGENT_CONTEXT = "X-ORACLE-APMAAS-AGENT-CONTEXT";
    /**
     * Uses underscores where the other context header names use hyphens.
     */
    public static final String TRANSPORT_HEADER_NAME_FOR_JMS_CONTEXT = "X_ORACLE_APMAAS_AGENT_CONTEXT";
    public static final String TRANSPORT_HEADER_NAME_FOR_AGENT_RESPONSE_CONTEXT = "X-ORACLE-APMAAS-AGENT-RESPONSE-CONTEXT";

    /**
     * Returns one stack frame per line, each followed by a newline, listing frames from the top of
     * the stack downward.
     */
    public static String getCallStack() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Fifty characters per frame is only the starting capacity, and the builder grows past it
        // as needed.
        StringBuilder sb = new StringBuilder(elements.length*50);
        for (StackTraceElement element : elements) {
            sb.append(element.toString());
            sb.append("\n");
        }

        return sb.toString();
    }

}
