/*
 * Stand-in for the web-services host (weblogic.wsee), which cannot be had here: only the members
 * the agent calls, holding what a test or example puts in.
 */
package weblogic.wsee.wsdl;

import javax.xml.namespace.QName;

public class WsdlOperation {
    private final QName m_name;

    private final QName m_output;

    /**
     * An operation without an output message is one-way.
     */
    public WsdlOperation(QName name, QName output) {
        m_name = name;
        m_output = output;
    }

    public QName getName() {
        return m_name;
    }

    public QName getOutput() {
        return m_output;
    }
}
