/*
 * WebLogic EJB probe constants, extending EjbConstants with two more names and adding one handler
 * resolved by class name through the agent class loader, an EJB action logger and a weak-key
 * cache, each created once when the interface initializes and shared by all implementers.
 */
package oracle.apmaas.agent.probe.ejb.system.weblogic;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;
import oracle.apmaas.agent.probe.ejb.system.EjbConstants;
import oracle.apmaas.agent.probe.ejb.system.WeakReferencedKeyCache;

public interface EjbWlsConstants extends EjbConstants {
	static final String SESSION_BEAN_NAME = "SESSION_BEAN_NAME";
	static final String JNDI_NAME = "JNDI_NAME";
	static final InvocationHandler HANDLER = 
		AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.ejb.handlers.weblogic.EjbWlsInvocationHandler");
	static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, Trace.Technology.EJB);
	static final WeakReferencedKeyCache _interfaceCache = new WeakReferencedKeyCache();	
	static final int INJECTED_CONTEXT_ID = 31;
}
