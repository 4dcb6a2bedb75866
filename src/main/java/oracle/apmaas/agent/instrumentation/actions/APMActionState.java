package oracle.apmaas.agent.instrumentation.actions;

/**
 * The state an action keeps between the entry and the exit of an intercepted call.
 */
public class APMActionState {
}
