package oracle.apmaas.agent.instrumentation.simulator;

/**
 * A simulated JVM: the agent instance and the properties that calls made in it see.
 */
public interface IJVMContext {
    /**
     * Null means not set here, and GlobalDefinitions then falls back to the system property.
     */
    String getPropertyValue(String propertyName);

    void setPropertyValue(String propertyName, String value);

    Object getPropertyReference(String propertyName);
}
