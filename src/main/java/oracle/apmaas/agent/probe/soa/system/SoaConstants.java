/*
 * Shared SOA probe constants. These are the handler instances that AgentClassLoader loads by class
 * name, the action and handler loggers, an optional console debug logger, key names, and the SOA
 * 12 flag. The fields that are not compile-time constants are computed when the interface is first
 * initialized, so reading any one of them runs every handler lookup.
 */
package oracle.apmaas.agent.probe.soa.system;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface SoaConstants {
	public static final String SOA_PROBE_PREFIX =
		"oracle.apmaas.agent.probe.soa.";
	
	public static final InvocationHandler SOA_HANDLER = AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.soa.handler.SoaBaseHandler");
	public static final InvocationHandler EDN_HANDLER = AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.soa.handler.EdnHandler");
	public static final InvocationHandler MEDIATOR_PARALLEL_OUTBOUND_HANDLER = AgentClassLoader.getInvocationHandler ("oracle.apmaas.agent.probe.soa.handler.MediatorParallelOutboundHandler");
	public static final InvocationHandler MEDIATOR_PARALLEL_INBOUND_HANDLER = AgentClassLoader.getInvocationHandler ("oracle.apmaas.agent.probe.soa.handler.MediatorParallelInboundHandler");

	public static final Logger ACTION_LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, Trace.Technology.SOA);
	public static final Logger HANDLER_LOGGER =
		Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.SOA);


	/**
	 * Logger's constructor is protected, so the debug logger is an anonymous subclass whose
	 * instance initializer sets level ALL and attaches a handler. When the property is false the
	 * field is null, and callers must check it before logging.
	 */
	static public final Logger SOA_DEBUG = GlobalDefinitions.getBoolean("oracle.apmaas.agent.probe.soa.debug", false) ? new Logger("SOA_DEBUG", null) {
		{
			setLevel(Level.ALL);
			addHandler(new Handler() {

				@Override
				public void publish(LogRecord record) {
					// Prints the raw message without formatting, so parameter placeholders such as
					// {0} appear unreplaced. The record's level is not checked here.
					System.out.println(record.getMessage());
					if (record.getThrown() != null) {
						record.getThrown().printStackTrace();
					}
				}

				@Override
				public void flush() {				
				}

				@Override
				public void close() throws SecurityException {				
				}

			});
		}
	} : null;
	
	
	public static final String COMPOSITE_EXTENSION = ".COMPOSITE";

	public static final String NM_PROPAGATION_CONTEXT_KEY = "apmprop";
	
	public static final String NM_EVENT_WAIT_START_TIME = "eventWaitStartTime";
	
	/**
	 * Reading this initializes SoaVersion, which runs its class probes.
	 */
	public static final boolean IS_SOA_12 = SoaVersion.isSOA12;
}
