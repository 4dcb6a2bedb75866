/*
 * Starts one agent instance for the caller's simulated JVM context on a thread of its own, then
 * records how startup went. signalAgentStartup reads the caller's thread-local context and hands
 * it to the new thread. That thread runs startAgentInstance, waits at the barrier and then clears
 * the context. startAgentInstance creates a SingletonManager instance and fills its cache with ids
 * built from the server name, container version and tenant. It then builds the sender and both
 * processors on that one sender, and sets startupStatus from whether the sender opened. A runtime
 * exception in any of these steps sets the status to Failed instead.
 */
package oracle.apmaas.agent.instrumentation;

import java.util.concurrent.CyclicBarrier;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.simulator.IJVMContext;
import oracle.apmaas.agent.runtime.context.SingletonManager;
import oracle.apmaas.agent.runtime.context.StartupStatus;
import oracle.apmaas.agent.runtime.processor.MetricProcessor;
import oracle.apmaas.agent.runtime.processor.SamplingProcessor;
import oracle.apmaas.agent.runtime.sender.Sender;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import oracle.apmaas.common.utility.StringUtil;
import oracle.apmaas.common.utility.container.ContainerInformation;

/**
 * Starts agent instances.
 */
public class AgentSignalSender {
    /**
     * Trace lower-cases the area name, so this logger is named
     * "oracle.apmaas.agent.common_handler".
     */
    private static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.COMMON_HANDLER);

    /**
     * JspHolder reads the same key and default, so the URL it reports is the one the sender was
     * built with, unless the property changes after startup.
     */
    public static final String COLLECTOR_URL = "oracle.apmaas.agent.collector.url";

    public static final String DEFAULT_COLLECTOR_URL = "http://localhost:9565";

    /**
     * Starts the agent instance of the calling thread's context on a thread of its own, which meets
     * the barrier once startup has ended, whether it succeeded or not.
     */
    public static void signalAgentStartup(final CyclicBarrier barrier) {
        // Read on the calling thread because a ThreadLocal value is not visible from the new
        // thread; it is copied in before anything there reads properties.
        final IJVMContext context = GlobalDefinitions.getSimulatorJVMContext();
        Thread startup = new Thread(() -> {
            GlobalDefinitions.setSimulatorJVMContext(context);
            try {
                startAgentInstance();
                barrier.await();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Agent startup did not meet its caller", e);
            } finally {
                // Removed only after the barrier, so the context stays set for the whole of
                // startup and the wait.
                GlobalDefinitions.removeSimulatorJVMContext();
            }
        }, "Oracle APMaaS Agent Startup");
        // A daemon thread does not keep the JVM alive if the barrier is never met.
        startup.setDaemon(true);
        startup.start();
    }

    private static void startAgentInstance() {
        SingletonManager.Instance instance = SingletonManager.newInstance();
        SingletonManager.PerInstanceCache cache = instance.cache;
        try {
            IJVMContext context = GlobalDefinitions.getSimulatorJVMContext();
            Object container = context != null ? context.getPropertyReference("oracle.apmaas.agent.container.instance") : null;
            // With no context, or a reference that is not ContainerInformation, the version is
            // empty and the version key is built from "localhost|" for the default server name.
            String version = container instanceof ContainerInformation ? ((ContainerInformation) container).getVersion() : "";
            String serverName = GlobalDefinitions.getProperty("oracle.apmaas.agent.serverName", "localhost");

            // For the default server name the three keys come from "localhost",
            // "localhost|<version>" and "agent|localhost".
            cache.asIdKey = ObjectId.getObjectId(serverName);
            cache.asVersionKey = ObjectId.getObjectId(serverName + "|" + version);
            cache.agentIdKey = ObjectId.getObjectId("agent|" + serverName);
            cache.tenantId = StringUtil.getUTF8Bytes(GlobalDefinitions.getProperty("oracle.apmaas.agent.tenant", "TENANT_EMPTY"));

            instance.sender = new Sender(GlobalDefinitions.getProperty(COLLECTOR_URL, DEFAULT_COLLECTOR_URL));
            instance.metricProcessor = new MetricProcessor(instance.sender);
            instance.samplingProcessor = new SamplingProcessor(instance.sender);
            // A sender that fails to open is only a warning; JspHolder still counts
            // TransportWarnings as initialized.
            cache.startupStatus = instance.sender.open() ? StartupStatus.Success : StartupStatus.TransportWarnings;
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Agent startup failed", e);
            cache.startupStatus = StartupStatus.Failed;
        }
    }
}
