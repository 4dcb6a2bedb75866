package oracle.apmaas.common.agentToEngine.configuration.agent.servlet;

/**
 * The scope configuration resolved for a servlet invocation.
 */
public interface IScopeConfiguration {
}
