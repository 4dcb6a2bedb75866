/*
 * Shared state for the Akka HTTP probe: a handler fetched by class name through the agent class
 * loader, a logger, fixed names, content slot indexes and a per-thread holder for the current
 * invocation info.
 */
package oracle.apmaas.agent.probe.akka.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface AkkaHttpConstants {
    /**
     * The cast runs when the interface is first initialized, so a handler that does not implement
     * IAkkaHttpHandler fails there.
     */
    IAkkaHttpHandler HANDLER = (IAkkaHttpHandler) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.akka.handler.AkkaHttpHandler");

    Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.AKKA);
    String NOT_FOUND = "Not-Found";
    String UTF_8 = "UTF-8";

    String X_ORACLE_APMAAS_AKKA_SERVER_CONTEXT = "X-ORACLE-APMAAS-AKKA-SERVER-CONTEXT";

    // Index of contents
    int CONTEXT_INDEX = 0;
    int CONTEXT_V1_INDEX = 1;
    int CONTEXT_SERVER_CONTEXT_INDEX = 2;

    String SERVER_EXCEPTION_ACTION_NAME = "ServerExceptionAction";

    ThreadLocal<AkkaHttpInvocationInfo> INVOCATIONINFO_THREADLOCAL = new ThreadLocal<>();
}
