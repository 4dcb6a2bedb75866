/*
 * String constants for the EJB probes, plus savedEjbContext, a single per-thread String slot
 * shared by every class that implements or names this interface.
 */
package oracle.apmaas.agent.probe.ejb.system;

public interface EjbConstants {
	static final String JVMID_ADDR = "JVMID_ADDR";
	static final String JVMID_PORT = "JVMID_PORT";
	static final String SCHEME = "SCHEME";
	static final String REQUEST_PATH = "REQUEST_PATH";
	static final String REQUEST_URI = "REQUEST_URI";
	static final String UNKNOWN_SERVICE_NAME = "UnknownService";
	static final String UNKNOWN_SERVICE_NAMESPACE = "UnknownServiceNamespace";
	static final String IS_BUSINESS_EJB = "IS_BUSINESS_EJB";
	
	public static final ThreadLocal<String> savedEjbContext = new ThreadLocal<String>();
}
