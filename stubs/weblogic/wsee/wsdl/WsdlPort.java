/*
 * Stand-in for the web-services host (weblogic.wsee), which cannot be had here: only the members
 * the agent calls, holding what a test or example puts in.
 */
package weblogic.wsee.wsdl;

public class WsdlPort {
    private final WsdlService m_service;

    public WsdlPort(WsdlService service) {
        m_service = service;
    }

    public WsdlService getService() {
        return m_service;
    }
}
