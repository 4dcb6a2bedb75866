package oracle.apmaas.agent.probe.ejb.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

/**
 * Maintains information about the current invocation:
 * - cluster stub information; this information will be stored
 *   at the pre-processing step of method invocation on a stub
 *   and will be available at the post-processing step of the
 *   same invocation.
 */
public class EJBActionContext {

	
	// Cluster stub information; the information about the most recent invocation
	// will outlive the point of invocation so that it will be available during
	// the processing of the same invocation call...
	
	private static ThreadLocal<InvocationInfo> clusterStubTL = new ThreadLocal<InvocationInfo>();
	public static void setClusterStubTL(InvocationInfo info) { clusterStubTL.set(info);	  }
	/**
	 * Reading consumes the value. The info set at the pre-processing step is returned once and
	 * then removed, so a second read on the same thread gives null. Removing it also stops a
	 * pooled thread from carrying it into a later invocation.
	 */
	public static InvocationInfo getClusterStubTL() { 
		InvocationInfo info = clusterStubTL.get(); 
		clusterStubTL.remove();
		return info;
	} 
	
	
	// Per-thread logging mark; reading it also clears it
	
	private static ThreadLocal<Boolean> loggingMarkTL = new ThreadLocal<Boolean>();
	public static void setLoggingMarkTL(Boolean mark) { loggingMarkTL.set(mark);	}
	/**
	 * This works like getClusterStubTL: the mark is returned once and then removed.
	 */
	public static Boolean getLoggingMarkTL() { 
		Boolean mark = loggingMarkTL.get(); 
		loggingMarkTL.remove();
		return mark;
	} 	
	
	
	/**
	 * This is a raw ThreadLocal that holds a Class. It is consumed by getSessionBean3xBusinessIntf
	 * the same way as the slots above.
	 */
	private static ThreadLocal sessionBean3xProxyStubTL = new ThreadLocal();
	
	public static void setSessionBean3xBusinessIntf(Class businessIntf) {
		sessionBean3xProxyStubTL.set(businessIntf);
	}
	
	/**
	 * Returns the stored business interface, clearing it if present
	 */
	public static Class getSessionBean3xBusinessIntf() {
		// The slot is cleared only when it holds a value, and null is returned when nothing was
		// set on this thread.
		Object businessInterface = sessionBean3xProxyStubTL.get();
		if (businessInterface != null) {
			sessionBean3xProxyStubTL.remove();
			return (Class) businessInterface;
		} 
		return null;
	}
}
