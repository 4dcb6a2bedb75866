/*
 * Outcome of an agent instance's startup, kept in PerInstanceCache.startupStatus.
 */
package oracle.apmaas.agent.runtime.context;

public enum StartupStatus {
    Success, TransportWarnings, Failed
}
