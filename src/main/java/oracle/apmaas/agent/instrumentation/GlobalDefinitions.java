package oracle.apmaas.agent.instrumentation;

import oracle.apmaas.agent.instrumentation.definition.DynamicPropertyString;
import oracle.apmaas.agent.instrumentation.simulator.IJVMContext;

/**
 * The agent's settings. A property is looked up in the simulated JVM context of the calling
 * thread first, then in the system properties.
 */
public class GlobalDefinitions {
    /**
     * The most bytes an operation's text may take.
     */
    public static final int OPERATION_MAX_CHAR = 1024;

    /**
     * Set while the agent backs off from monitoring.
     */
    public static volatile boolean isBackoff = false;

    /**
     * Per thread, so several simulated JVMs in one process each read their own properties.
     */
    private static final ThreadLocal<IJVMContext> s_simulatorContext = new ThreadLocal<IJVMContext>();

    public static void setSimulatorJVMContext(IJVMContext context) {
        s_simulatorContext.set(context);
    }

    public static void removeSimulatorJVMContext() {
        s_simulatorContext.remove();
    }

    public static IJVMContext getSimulatorJVMContext() {
        return s_simulatorContext.get();
    }

    public static String getProperty(String key) {
        IJVMContext context = s_simulatorContext.get();
        String value = context != null ? context.getPropertyValue(key) : null;
        // A value in the context wins. A null from the context falls through to the system
        // property, not to a default.
        return value != null ? value : System.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        // Trimmed, so " true " is true. Any other text is false, not the default.
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    /**
     * Changes an agent property at run time, in the calling thread's context or else the system
     * properties, and tells every dynamic property of that key.
     */
    public static void setProperty(String key, String value) {
        IJVMContext context = s_simulatorContext.get();
        // With a context, only the context is written, and the system properties stay as they are.
        if (context != null) {
            context.setPropertyValue(key, value);
        } else if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
        // Runs after the write, so every listener reads the new value.
        DynamicPropertyString.propertyChanged(key);
    }
}
