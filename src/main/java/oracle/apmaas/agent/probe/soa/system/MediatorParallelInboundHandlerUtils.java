/*
 * Builds an InvocationInfo from a propagation-context string for inbound parallel mediator work,
 * in a plain and a V1 variant.
 */
package oracle.apmaas.agent.probe.soa.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface MediatorParallelInboundHandlerUtils {
	
	public InvocationInfo buildFlowContextFromPropagationContextV1 (String propagationContext);
	
	public InvocationInfo buildFlowContextFromPropagationContext (String propagationContext);
}
