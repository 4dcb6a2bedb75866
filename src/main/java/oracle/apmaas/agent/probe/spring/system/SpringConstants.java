/*
 * Shared constants for the Spring probe: the handler loaded by class name through the agent class
 * loader, its logger, and a per-thread slot that carries the current SpringInvocationInfo.
 */
package oracle.apmaas.agent.probe.spring.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface SpringConstants {
    
    static final InvocationHandler HANDLER =
        AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.spring.handler.SpringHandler");

    static final Logger LOGGER =
        Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.SPRING);

    static final ThreadLocal<SpringInvocationInfo> INVOCATIONINFO_THREADLOCAL = new ThreadLocal<SpringInvocationInfo>();

}
