package oracle.apmaas.agent.probe.jaxrpc.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface JaxRpcConstants {
	/**
	 * The message context property under which a handler keeps the invocation between the request
	 * and its response or fault.
	 */
	static final String MESSAGE_CONTEXT_PROPERTY = "oracle.apmaas.jaxrpc.info";
	static final InvocationHandler HANDLER = 
		AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.runtime.handler.BaseInvocationHandler");
	static final String TRANSPORT_HEADER_NAME = "X-ORACLE-APMAAS-JAXRPC-CONTEXT";
}
