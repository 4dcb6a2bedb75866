/*
 * Shared JMS probe constants: a logger, two invocation handlers resolved by class name, feature
 * flags read from agent properties, header and key names, and operation and file labels. Every
 * value is fixed once, when the interface is first initialized, so anything that touches a
 * constant also triggers the handler lookups and property reads.
 */
package oracle.apmaas.agent.probe.jms.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface JmsConstants {
  public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, Trace.Technology.JMS);
  /**
   * Handlers are looked up by fully qualified class name through AgentClassLoader, so each string
   * must match the handler class name exactly.
   */
  public static final InvocationHandler SYNC_CLIENT_HANDLER = AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.jms.handlers.JmsSyncClientHandler");
  public static final InvocationHandler MESSAGE_LISTENER_HANDLER = AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.jms.handlers.JmsMessageListenerHandler");

  public static final String SUSPEND_JmsSyncAction_BY_JmsPollerAction = "SUSPEND_JmsSyncAction_BY_JmsPollerAction";
  public static final String SUSPEND_JmsMessageListenerAction_BY_Self = "SUSPEND_JmsMessageListenerAction_BY_Self";

  public static final String PROPERTY_EnableTemporaryDestinationObservation = "oracle.apmaas.agent.probe.jms.enableTemporaryDestinationObservation";
  /**
   * Defaults to false when the property is unset; because it is read once into a static final,
   * later property changes are not seen.
   */
  public static final boolean IS_TEMPAORARY_DESTINATION_OBSERVATION_ENABLED = GlobalDefinitions.getBoolean(PROPERTY_EnableTemporaryDestinationObservation, false);

  public static final String PROPERTY_EnableTrueTemporaryDestinationName = "oracle.apmaas.agent.probe.jms.enableTrueTemporaryDestinationName";
  /**
   * Same one-time read and false default as the flag above.
   */
  public static final boolean IS_TRUE_TEMPORARY_DESTINATION_NAME_ENABLED = GlobalDefinitions.getBoolean(PROPERTY_EnableTrueTemporaryDestinationName, false);

  public static final String PROPERTY_SplitExternalOnSendOperation = "oracle.apmaas.agent.probe.jms.splitExternalOnSendOperation";
  /**
   * Same one-time read and false default as the flags above.
   */
  public static final boolean IS_SPLIT_EXTERNAL_ON_SEND_OPERATION = GlobalDefinitions.getBoolean(PROPERTY_SplitExternalOnSendOperation, false);

  /**
   * Names of message properties that carry the propagation context and the outbound start time.
   */
  public static final String HEADER_PROPAGATION_INFO = "X_ORACLE_APMAAS_JMS_CONTEXT";
  public static final String HEADER_OUTBOUND_START_TIME = "X_ORACLE_APMAAS_JMS_OUTBOUND_START_TIME";

  public static final String KEY_WaitOperationName = "WAIT_JMS_OPERATION_NAME";

  /**
   * Operation labels, one per JMS call kind.
   */
  public static final String METHOD_SEND = "Send";
  public static final String METHOD_PUBLISH = "Publish";
  public static final String METHOD_RECEIVE = "Receive";
  public static final String METHOD_ONMESSAGE = "OnMessage";
  public static final String METHOD_WAIT = "Wait";

  public static final String FILENAME_JMS = "JMS";
  public static final String FILENAME_AQ = "AQ";
}
