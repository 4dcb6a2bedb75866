/*
 * Stand-in for the web-services host (weblogic.wsee), which cannot be had here: only the members
 * the agent calls, holding what a test or example puts in.
 */
package weblogic.wsee.connection.transport.servlet;

import javax.xml.rpc.handler.MessageContext;

public class HttpTransportUtils {
    /**
     * The property under which the servlet transport keeps the request of an exchange.
     */
    public static final String REQUEST_PROPERTY = "weblogic.wsee.connection.transport.servlet.request";

    public static Object getHttpServletRequest(MessageContext context) {
        return context.getProperty(REQUEST_PROPERTY);
    }
}
