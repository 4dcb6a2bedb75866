package oracle.apmaas.agent.instrumentation.definition;

/**
 * A point where the agent enters the monitored code.
 */
public interface EntryPoint {
}
