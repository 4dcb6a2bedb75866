/*
 * InvocationInfo for SOA operations, with extra instrumentation, basic and model details and a
 * flag to skip observation.
 */
package oracle.apmaas.agent.probe.soa.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.probe.soa.system.info.BasicInfo;
import oracle.apmaas.agent.probe.soa.system.info.InstrumentationInfo;
import oracle.apmaas.agent.probe.soa.system.info.ModelInfo;

public class SoaInvocationInfo extends InvocationInfo {
		
	/**
	 * The transient fields, instrumentationInfo and modelInfo, are skipped by Java serialization,
	 * while basicInfo is not marked transient.
	 */
	public transient InstrumentationInfo instrumentationInfo;
	public BasicInfo basicInfo; 
	public transient ModelInfo modelInfo;
	/**
	 * Starts false. Setting it marks this invocation's observation to be skipped.
	 */
	public boolean ignoreObservation = false;
		
	public SoaInvocationInfo(String operationGenre) {
		super(operationGenre);
	}	
}
