/*
 * Gives static access to the two per-thread JAX-RS invocation slots declared in JaxrsConstants.
 * The flow cache is set, read and cleared explicitly. The current invocation can be created on
 * demand, with a null operation name and Inbound mode, and later removed.
 */
package oracle.apmaas.agent.probe.jaxrs.system;

import oracle.apmaas.agent.instrumentation.handlers.ProcessingMode;

public class JaxrsInvocationInfoMgr {

	private JaxrsInvocationInfoMgr()
	{}
	
	public static JaxrsInvocationInfo getCachedInvocationInfo() {
		return JaxrsConstants.INVOCATIONFLOWINFO_THREADLOCAL.get();
	}
	
	public static JaxrsInvocationInfo putCachedInvocationInfo(JaxrsInvocationInfo info)
	{
		JaxrsConstants.INVOCATIONFLOWINFO_THREADLOCAL.set(info);
		return info;
	}
	
	public static void clearCachedInvocationInfo()
	{
		// Setting null leaves the thread-local entry in place with an empty value, unlike
		// removeInvocationInfo, which removes the entry.
		JaxrsConstants.INVOCATIONFLOWINFO_THREADLOCAL.set(null);
	}
	
	public static JaxrsInvocationInfo getInvocationInfo() {
		return JaxrsConstants.INVOCATIONINFO_THREADLOCAL.get();
	}

	/**
	 * The first call on a thread creates and stores the record, and later calls return that same
	 * instance until removeInvocationInfo runs.
	 */
	public static JaxrsInvocationInfo getOrCreateInvocationInfo() {
		JaxrsInvocationInfo invocation = JaxrsConstants.INVOCATIONINFO_THREADLOCAL.get();

		if (invocation == null) {
			invocation = new JaxrsInvocationInfo(null, ProcessingMode.Inbound);
			JaxrsConstants.INVOCATIONINFO_THREADLOCAL.set(invocation);
		}

		return invocation;
	}

	public static boolean invocationInfoExists()
	{
		return null != JaxrsConstants.INVOCATIONINFO_THREADLOCAL.get();
	}
	
	/**
	 * The entry is removed only when a value is present.
	 */
	public static void removeInvocationInfo() {
		JaxrsInvocationInfo invocation = JaxrsConstants.INVOCATIONINFO_THREADLOCAL.get();
		if (invocation != null) {
			JaxrsConstants.INVOCATIONINFO_THREADLOCAL.remove();
		}
	}
}
