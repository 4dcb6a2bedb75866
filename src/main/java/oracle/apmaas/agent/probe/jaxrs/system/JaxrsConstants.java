/*
 * Gathers the shared state of the JAX-RS probe. It holds three invocation handlers, resolved by
 * class name through AgentClassLoader when the interface is initialized, and two loggers. It also
 * holds string keys, header names and per-thread slots that carry the current invocation and
 * propagation contexts between instrumentation points.
 */
package oracle.apmaas.agent.probe.jaxrs.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface JaxrsConstants {

	public InvocationHandler HANDLER = AgentClassLoader
			.getInvocationHandler("oracle.apmaas.agent.probe.jaxrs.handlers.JaxrsBaseInvocationHandler");

	public InvocationHandler SUB_HANDLER = AgentClassLoader
			.getInvocationHandler("oracle.apmaas.agent.probe.jaxrs.handlers.JaxrsSubInvocationHandler");

	public InvocationHandler TOMCAT_HANDLER = AgentClassLoader
			.getInvocationHandler("oracle.apmaas.agent.probe.jaxrs.handlers.JaxrsTomcatInvocationHandler");

	public Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.JAXRS);

	/**
	 * SUB_LOGGER is built with the same functional area and technology as LOGGER.
	 */
	public Logger SUB_LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.JAXRS);

	String JAXRS_CLIENT_REQUEST_KEY = "JAXRS_CLIENT_REQUEST_KEY";

	String JAXRS_CLIENT_CXF_KEY = "JAXRS_CLIENT_CXF_KEY";

	String JAXRS_CLIENT_RESPONSE_KEY = "JAXRS_CLIENT_RESPONSE_KEY";

	String JAXRS_CLIENT_ASYNC_KEY = "JAXRS_CLIENT_ASYNC_KEY";
	
	String JAXRS_CLIENT_FLOW_CONTEXT_KEY = "JAXRS_CLIENT_FLOW_CONTEXT_KEY";

	String JAXRS_SERVER_REQUEST_KEY = "JAXRS_SERVER_REQUEST_KEY";

	String JAXRS_SERVER_HTTP_REQUEST_KEY = "JAXRS_SERVER_HTTP_REQUEST_KEY";

	String JAXRS_SERVER_HTTP_RESPONSE_KEY = "JAXRS_SERVER_HTTP_RESPONE_KEY";
	
	String JAXRS_SUBRESOURCE_INFO_KEY = "JAXRS_SUBRESOURCE_INFO_KEY";

	/**
	 * The first header name is for the request context and the second is for the response context.
	 */
	String X_ORACLE_APMAAS_JAXRS_CONTEXT = "X-ORACLE-APMAAS-JAXRS-CONTEXT";

	String X_ORACLE_APMAAS_JAXRS_RESPONSE_CONTEXT = "X-ORACLE-APMAAS-JAXRS-RESPONSE-CONTEXT";
	
	/**
	 * Each thread sees its own value. JaxrsInvocationInfoMgr uses this slot for the current
	 * invocation and the next one as a separate cache.
	 */
	public ThreadLocal<JaxrsInvocationInfo> INVOCATIONINFO_THREADLOCAL = new ThreadLocal<JaxrsInvocationInfo>();

	public ThreadLocal<JaxrsInvocationInfo> INVOCATIONFLOWINFO_THREADLOCAL = new ThreadLocal<JaxrsInvocationInfo>();

	/**
	 * These per-thread slots hold a propagation context string in its current and V1 formats,
	 * matching the two getters in JaxrsHandlerUtils.
	 */
	public ThreadLocal<String> PROPAGATION_CONTEXT = new ThreadLocal<>();
	
	public ThreadLocal<String> PROPAGATION_CONTEXT_V1 = new ThreadLocal<>();

}
