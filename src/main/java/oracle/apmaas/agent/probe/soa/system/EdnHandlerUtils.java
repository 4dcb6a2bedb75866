/*
 * Converts SOA invocation state to a propagation-context string and builds an InvocationInfo back
 * from such a string, with a plain and a V1 variant of each.
 */
package oracle.apmaas.agent.probe.soa.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface EdnHandlerUtils {
	
	public String getPropagationContext(SoaInvocationInfo info);
	
	public String getPropagationContextV1(SoaInvocationInfo info);
	
	public InvocationInfo buildFlowContextFromPropagationContext(String propagationContext);
	
	public InvocationInfo buildFlowContextFromPropagationContextV1(String propagationContext);
}
