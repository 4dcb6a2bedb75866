/*
 * Deployment types that are hashed into DeploymentInfo keys; only UNKNOWN is defined.
 */
package oracle.apmaas.common.agentToEngine.discovery;

public enum DeploymentTypeEnum {
    UNKNOWN
}
