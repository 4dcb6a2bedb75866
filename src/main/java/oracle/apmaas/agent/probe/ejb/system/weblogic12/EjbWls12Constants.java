/*
 * Redeclares HANDLER and LOGGER with a WebLogic 12 handler class; in implementers of this
 * interface these simple names hide the ones from EjbWlsConstants, while every other inherited
 * constant stays as is.
 */
package oracle.apmaas.agent.probe.ejb.system.weblogic12;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;
import oracle.apmaas.agent.probe.ejb.system.weblogic.EjbWlsConstants;

public interface EjbWls12Constants extends EjbWlsConstants {	
	static final InvocationHandler HANDLER = 
		AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.ejb.handlers.weblogic12.EjbWls12InvocationHandler");
	static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, Trace.Technology.EJB);
}
