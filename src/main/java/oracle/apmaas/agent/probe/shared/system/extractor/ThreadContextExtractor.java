/*
 * Contract for filling deployment details into an InvocationInfo from the current thread's context
 * instead of from a request.
 */
package oracle.apmaas.agent.probe.shared.system.extractor;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface ThreadContextExtractor {

	public abstract void extractThreadContextDeploymentInfo(InvocationInfo info);

}
