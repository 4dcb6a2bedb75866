/*
 * Static, process-wide slot for an MBean server reference, typed only as Object.
 */
package oracle.apmaas.agent.probe.startup.system;

public class JbossStartupInfo {
	public static Object mBeanServer;
}
