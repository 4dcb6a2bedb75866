/*
 * Keeps the REST path and HTTP method of the current inbound request in a per-thread slot for
 * later readers on the same thread.
 */
package oracle.apmaas.agent.probe.soa.system;

public interface RestInboundResource {
	static public ThreadLocal<Resource> RESOURCE_TL = new ThreadLocal<Resource>();
	
	static public class Resource{
		public String restPath;
		public String httpMethod;

		/**
		 * The argument resource is stored as restPath and method as httpMethod.
		 */
		public Resource (String resource, String method) {
			this.restPath = resource;
			this.httpMethod = method;
		}
	}
}
