/*
 * An invocation handler that also builds propagation context strings for an invocation and formats
 * a URL path for an outbound entry point.
 */
package oracle.apmaas.agent.probe.http.system;

import oracle.apmaas.agent.instrumentation.definition.EntryPoint;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface IHttpHandler extends InvocationHandler {	
	public String[] generatePropagationContexts(InvocationInfo info);
	public String formatUrlPath(String path, EntryPoint outboundEntryPoint);
}
