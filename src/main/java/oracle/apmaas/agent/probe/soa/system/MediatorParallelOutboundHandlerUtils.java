/*
 * Produces a propagation-context string from an InvocationInfo for outbound parallel mediator
 * work, in a plain and a V1 variant.
 */
package oracle.apmaas.agent.probe.soa.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface MediatorParallelOutboundHandlerUtils {
	
	public String getPropagationContextV1(InvocationInfo message);
	
	public String getPropagationContext(InvocationInfo message);
}
