/*
 * Holds the simulator probe's invocation handler, which AgentClassLoader loads by class name.
 */
package oracle.apmaas.agent.probe.simulator.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface SimulatorConstants {
    /**
     * This is not a compile-time constant, so the lookup runs when the interface is first
     * initialized, which is on the first read of HANDLER.
     */
    public static final InvocationHandler HANDLER =
        AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.simulator.handlers.SimulatorHandler");

}
