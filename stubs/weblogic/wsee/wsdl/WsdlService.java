/*
 * Stand-in for the web-services host (weblogic.wsee), which cannot be had here: only the members
 * the agent calls, holding what a test or example puts in.
 */
package weblogic.wsee.wsdl;

import javax.xml.namespace.QName;

public class WsdlService {
    private final QName m_name;

    public WsdlService(QName name) {
        m_name = name;
    }

    public QName getName() {
        return m_name;
    }
}
