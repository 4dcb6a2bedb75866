/*
 * Holds JAX-RS invocation data: it adds a sub-resource nesting depth and an already-handled-end
 * flag to the base record. The constructor sets the genre, operation name and mode and clears the
 * fault flag.
 */
package oracle.apmaas.agent.probe.jaxrs.system;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.handlers.ProcessingMode;

public class JaxrsInvocationInfo extends InvocationInfo{
	
	
	/**
	 * A depth of 0 means the invocation is not in sub-service mode and 1 means the root service.
	 * This class only ever increases it.
	 */
	private int subServiceDepth;
    
    /**
     * Lets callers tell whether end processing has already run, so it is not done twice.
     */
    private boolean alreadyHandleEnd;
    
    public boolean ignoreService;

	public JaxrsInvocationInfo(String operationName, ProcessingMode mode) {
		super(OperationGenre.JAXRS);
		this.operationName = operationName;
        this.processingMode = mode;
        this.isFault = false;
        this.subServiceDepth = 0;
        this.alreadyHandleEnd = false;
	}
	

	public int getSubServiceDepth() {
		return subServiceDepth;
	}
	
	public boolean notInSubServiceMode(){
		return subServiceDepth == 0;
	}
	
	public boolean isRootService() {
		return subServiceDepth == 1;
	}

	public void increaseSubServiceDepth() {
		this.subServiceDepth++;
	}

	public boolean isAlreadyHandleEnd() {
		return alreadyHandleEnd;
	}

	public void setAlreadyHandleEnd(boolean alreadyHandleEnd) {
		this.alreadyHandleEnd = alreadyHandleEnd;
	}
}
