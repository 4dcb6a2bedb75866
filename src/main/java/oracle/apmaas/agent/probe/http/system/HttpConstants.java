/*
 * Shared HTTP probe handler, logger and constants; the handler is loaded by class name and cast to
 * IHttpHandler.
 */
package oracle.apmaas.agent.probe.http.system;

import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface HttpConstants {	
	static final IHttpHandler HANDLER = 
			(IHttpHandler) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.http.handlers.HttpHandler");
	static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.HTTP);
	
	static final String UTF_8 = "UTF-8";
	static final String HOST_ATTRIBUTE_NAME = "http.target_host";
	static final String NO_DEPLOYMENT = "(no deployment)";
	/**
	 * Matches a digit run with a slash before it and a slash or the end after, excluding the
	 * slashes: 42 in "/orders/42/items", nothing in "/v2x".
	 */
	static final Pattern NUMBER_PATTERN = Pattern.compile("(?<=/)\\d+(?=/|$)");
}
