/*
 * Contract for turning a deployment name into the single canonical form used by SOA handlers.
 */
package oracle.apmaas.agent.probe.soa.system;

public interface SoaHandlerUtils {
	public String canonicalize (String deploymentName);
}
