/*
 * Extends the base invocation record, tagged with the ORAWS operation genre, with an endpoint
 * address and a servlet request stored as Object; both stay null until set, and toString appends
 * the address.
 */
package oracle.apmaas.agent.probe.oraws.system;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public class OraWsInvocationInfo extends InvocationInfo {
    public String endpointAddress=null;

    public Object servletRequest=null;

    public OraWsInvocationInfo() {
        super(OperationGenre.ORAWS);
    }

    @Override
    public String toString() {
        return super.toString()+", endpointAddress= "+endpointAddress;
    }
}
