/*
 * Stand-in for the web-services host (weblogic.wsee), which cannot be had here: only the members
 * the agent calls, holding what a test or example puts in.
 */
package weblogic.wsee.ws.dispatch;

import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPort;

public class Dispatcher {
    private final WsdlOperation m_operation;

    private final WsdlPort m_wsdlPort;

    public Dispatcher(WsdlOperation operation, WsdlPort wsdlPort) {
        m_operation = operation;
        m_wsdlPort = wsdlPort;
    }

    public WsdlOperation getOperation() {
        return m_operation;
    }

    public WsdlPort getWsdlPort() {
        return m_wsdlPort;
    }
}
