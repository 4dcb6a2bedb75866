package oracle.apmaas.agent.probe.http.system;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public class HttpInvocationInfo extends InvocationInfo {

	// Information stored in the client context...
	public Object urlConnection = null;
	/**
	 * Separate flags record whether the V1 context headers and the current context headers were
	 * added.
	 */
	public boolean headersInjectedV1 = false;
	public boolean headersInjected = false;
	
	// Storage of Apache Http Client request
	public Object apacheHttpRequest = null; 
	public Object apacheHttpResponse = null;
	
	/**
	 * The genre is always HTTP for this info type.
	 */
	public HttpInvocationInfo() {
		super(OperationGenre.HTTP);
	}
}
