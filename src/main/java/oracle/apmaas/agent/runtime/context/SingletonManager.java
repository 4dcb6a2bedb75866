/*
 * Keeps one Instance of agent state for each simulated JVM context, keyed by the context object
 * from GlobalDefinitions, and one more under a private key for threads that have no context.
 * newInstance must run in a context before the getters return anything there; until then each
 * getter returns null, and the handler treats that as no agent started. An Instance's sender and
 * processor fields start null, so whoever calls newInstance fills them in. The map is concurrent,
 * so instances of different contexts can be made and read at the same time.
 */
package oracle.apmaas.agent.runtime.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.simulator.IJVMContext;
import oracle.apmaas.agent.runtime.processor.MetricProcessor;
import oracle.apmaas.agent.runtime.processor.SamplingProcessor;
import oracle.apmaas.agent.runtime.sender.Sender;
import oracle.apmaas.common.agentToEngine.base.ObjectId;

/**
 * The state of each agent instance: one per simulated JVM context, and one for calls made outside
 * any context. Lookups resolve to the instance of the calling thread's context.
 */
public class SingletonManager {
    /**
     * Identity and status values read per instance; only startupStatus is volatile, so only a
     * status written by one thread is sure to be seen by others.
     */
    public static class PerInstanceCache {
        public volatile StartupStatus startupStatus;

        public ObjectId asIdKey;

        public ObjectId asVersionKey;

        public byte[] tenantId;

        public ObjectId agentIdKey;
    }

    /**
     * What startup gives an agent instance.
     */
    public static class Instance {
        public final PerInstanceCache cache = new PerInstanceCache();

        public Sender sender;

        public MetricProcessor metricProcessor;

        public SamplingProcessor samplingProcessor;
    }

    /**
     * Key for threads running outside any simulated context; a private object, so it never equals
     * a real context key.
     */
    private static final Object NO_CONTEXT = new Object();

    private static final Map<Object, Instance> s_instances = new ConcurrentHashMap<Object, Instance>();

    private static Object currentKey() {
        IJVMContext context = GlobalDefinitions.getSimulatorJVMContext();
        return context != null ? context : NO_CONTEXT;
    }

    /**
     * Makes the instance of the calling thread's context anew.
     */
    public static Instance newInstance() {
        Instance instance = new Instance();
        // Replaces any instance already stored for this context; holders of the old one keep it,
        // while new lookups see the new one.
        s_instances.put(currentKey(), instance);
        return instance;
    }

    private static Instance current() {
        // Null when newInstance has not run for this context; the getters below pass that on as
        // null.
        return s_instances.get(currentKey());
    }

    public static PerInstanceCache getInstanceCache() {
        Instance instance = current();
        return instance != null ? instance.cache : null;
    }

    public static MetricProcessor getMetricProcessor() {
        Instance instance = current();
        return instance != null ? instance.metricProcessor : null;
    }

    public static SamplingProcessor getSamplingProcessor() {
        Instance instance = current();
        return instance != null ? instance.samplingProcessor : null;
    }

    public static Sender getSender() {
        Instance instance = current();
        return instance != null ? instance.sender : null;
    }
}
