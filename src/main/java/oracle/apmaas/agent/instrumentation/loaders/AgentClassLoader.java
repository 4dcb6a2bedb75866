/*
 * Keeps one instance per class name in a shared map. getObjectInstance reuses the stored instance
 * or loads, initializes and constructs the class. A property chooses between the thread's context
 * class loader and this class's own loader. Failures are logged at FINE and not stored, so the
 * next call for that name tries again.
 */
package oracle.apmaas.agent.instrumentation.loaders;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;

/**
 * Loads the agent's classes by name and makes one instance of each. A class that is not there is
 * logged and gives null.
 */
public class AgentClassLoader {
    private static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.COMMON_HANDLER);

    /**
     * The class that getExtractor loads, GenericHttpExtractor in this program.
     */
    private static final String JETTY_EXTRACTOR_CLASS_NAME = "oracle.apmaas.agent.probe.shared.runtime.extractor.GenericHttpExtractor";

    /**
     * Shared by every caller across threads; it holds only successful instances.
     */
    private static final Map<String, Object> s_instances = new ConcurrentHashMap<String, Object>();

    public static InvocationHandler getInvocationHandler(String className) {
        // The cast sits outside getObjectInstance's catch, so a loaded class that is not an
        // InvocationHandler throws ClassCastException here.
        return (InvocationHandler) getObjectInstance(className);
    }

    public static Object getExtractor() {
        return getObjectInstance(JETTY_EXTRACTOR_CLASS_NAME);
    }

    public static Object getObjectInstance(String className) {
        Object instance = s_instances.get(className);
        if (instance == null) {
            try {
                // Read on every miss, so a change to this property affects only classes not yet
                // cached.
                ClassLoader loader = GlobalDefinitions.getBoolean("oracle.apmaas.agent.classloader.useThreadCL", false)
                    ? Thread.currentThread().getContextClassLoader() : AgentClassLoader.class.getClassLoader();
                // Needs a no-argument constructor that newInstance can call; the class is
                // initialized as it loads.
                instance = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                // Two threads can miss at once and both construct an instance; putIfAbsent keeps
                // the first one stored, and both threads return that one.
                Object existing = s_instances.putIfAbsent(className, instance);
                if (existing != null) {
                    instance = existing;
                }
            } catch (Throwable t) {
                // Throwable also covers linkage errors from loading; the method then returns null.
                LOGGER.log(Level.FINE, "Agent class " + className + " could not be loaded: " + t);
            }
        }
        return instance;
    }
}
