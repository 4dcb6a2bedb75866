/*
 * Passes direct-binding details between code on the same thread through a ThreadLocal that holds
 * one DirectBindingInfo.
 */
package oracle.apmaas.agent.probe.soa.system;

public interface DirectBindingOutboundResource {
	/**
	 * Each thread sees only its own value. A value that is set and never removed stays on that
	 * thread, including a pooled thread that runs later work.
	 */
	static public ThreadLocal<DirectBindingInfo> directInfo = new ThreadLocal<DirectBindingInfo>();
	
	static class DirectBindingInfo {
		
		public String address;
		public String providerUrl;
		public String compositeDN;
		public boolean isCallback;
		public String serviceName;

		/**
		 * Outbound form: serviceName is left null and isCallback is false.
		 */
		public DirectBindingInfo (String address, String providerUrl, String compositeDN) {
			this.address = address;
			this.providerUrl = providerUrl;
			this.compositeDN = compositeDN;
			this.isCallback = false;
		}
		
		/**
		 * Callback form: address and providerUrl are left null and isCallback is true, so readers
		 * can branch on isCallback to know which fields are filled.
		 */
		public DirectBindingInfo (String compositeDN, String serviceName) {
			this.compositeDN = compositeDN;
			this.serviceName = serviceName;
			this.isCallback = true;
		}
	}
}
