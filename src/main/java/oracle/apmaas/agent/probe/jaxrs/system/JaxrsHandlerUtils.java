/*
 * Declares conversions between propagation-context strings, in V1 or the current format, and
 * InvocationInfo in both directions, plus a URL-path formatter.
 */
package oracle.apmaas.agent.probe.jaxrs.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface JaxrsHandlerUtils {

	InvocationInfo buildFlowContextFromPropagationContextV1(String flowContextString);

	InvocationInfo buildFlowContextFromPropagationContext(String flowContextString);

	String getPropagationContext(InvocationInfo info);

	String getPropagationContextV1(InvocationInfo info);

	String formatUrlPath(String urlpath);

}
