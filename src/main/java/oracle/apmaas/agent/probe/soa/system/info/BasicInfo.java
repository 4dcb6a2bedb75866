/*
 * Plain data holder describing one SOA invocation target; ModelInfo.parse reads it to resolve
 * fabric models.
 */
package oracle.apmaas.agent.probe.soa.system.info;

public class BasicInfo {
    public String compositeDN;
    public String targetName;
    public String operationName;
    public String eventName;
    public boolean isLocal;
    public boolean isCallback;
}
