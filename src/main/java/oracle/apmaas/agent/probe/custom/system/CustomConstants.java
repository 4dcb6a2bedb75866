/*
 * Gives the custom probe its handler, fetched from the agent class loader by the name of the base
 * invocation handler class, and a logger for the custom technology area.
 */
package oracle.apmaas.agent.probe.custom.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface CustomConstants {
    InvocationHandler HANDLER = AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.runtime.handler.BaseInvocationHandler");
    Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.CUSTOM);
}
