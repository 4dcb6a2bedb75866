/*
 * Shared constants for the OSB probe: string keys and names used with dispatch options and
 * transport provider ids, two per-thread holders, four handler singletons and the probe logger.
 * OsbCommonUtils implements this interface so it can use them without qualification. The String
 * fields are compile-time constants and are inlined where they are used. Only touching a
 * ThreadLocal, handler or LOGGER field runs the interface's initialization, and that is when the
 * handlers get loaded.
 */
package oracle.apmaas.agent.probe.osb12c.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface OsbCommonInfo
{
  public static final String PROPAGATION_CONTEXT = "PROPAGATION_CONTEXT";
  public static final String FLOW_CONTEXT = "FLOW_CONTEXT";
  public static final String RESPONSE_PROPAGATION_CONTEXT = "RESPONSE_PROPAGATION_CONTEXT";
  public static final String INVOCATION_INFO = "InvocationInfo";
  public static final String PREVIOUS_OUTBOUND_INVOCATION_INFO = "PREVIOUS_OUTBOUND_INVOCATION_INFO";
  public static final String CLIENT_OUTBOUND_INVOCATION_INFO = "CLIENT_OUTBOUND_INVOCATION_INFO";
  public static final String IS_RESPONSE_HANDLED = "IS_RESPONSE_HANDLED";
  public static final String PROP_SERVICE = "Service";
  public static final String PROP_SERVICE_REF = "ServiceRef";
  public static final String PROP_MESSAGE_CONTEXT = "MessageContext";
  public static final String PROP_PIPELINE_CONTEXT = "PipelineContext";
  public static final String PROP_DISPATCH_CONTEXT = "DispatchContext";
  public static final String PROP_CALLBACK_CONTEXT = "CallbackContext";
  public static final String PROP_SOURCE = "Source";
  public static final String PROP_THROWABLE = "Throwable";
  public static final String PROP_CLIENT_MODE_FLAG = "clientModeFlag";
  public static final String PROP_CDI_MODE_FLAG = "cdiModeFlag";
  public static final String PROP_BIZ_RESPONSE_FLAG = "bizResponseFlag";
  public static final String PROP_RESPONSE_CALLBACK_CONTEXT = "responseCallbackContext";
  /**
   * Key under which a dispatch options map nests another options map; OsbCommonUtils.getOptions
   * follows it repeatedly to reach the innermost map.
   */
  public static final String OPTION_INBOUND_DISPATCH_OPTIONS = "_InboundDispatchOptions";
  /**
   * Fallback character set name when a request declares no encoding.
   */
  public static final String UTF_8 = "utf-8";
  public static final String SOAP_12 = "SOAP12";
  public static final String FLOW_PROTOCOL = "flow";
  public static final String EJB_PROTOCOL = "ejb";
  public static final String JEJB_PROTOCOL = "jejb";
  public static final String LOCAL_PROTOCOL = "local";
  public static final String JCA_PROTOCOL = "jca";
  /**
   * OsbCommonUtils compares provider ids with these using equalsIgnoreCase, so the case of the
   * configured id does not matter.
   */
  public static final String SB_DIRECT_PROTOCOL = "sb";
  public static final String TUXEDO_PROTOCOL = "tuxedo";
  public static final String TUXEDO_QUEUE_PROTOCOL = "tuxedo-queue";
  public static final String HTTP_PROTOCOL = "http";
  public static final String JMS_PROTOCOL = "jms";
  public static final String EMAIL_PROTOCOL = "email";
  public static final String SOA_DIRECT_PROTOCOL = "soa-direct";
  public static final String BUSINESS_SERVICE_TYPE_ID = "BusinessService";
  public static final String DEFAULT_OPERATION = "defaultOp";
  public static final String DEFAULT_ONEWAY_OPERATION = "defaultOneWayOp";
  public static final String ANY_OPERATION = "ANY OPERATION";
  public static final String OSB_JMS_ASYNC_RESPONSE_INFO = "OSB_JMS_ASYNC_RESPONSE_INFO";
  /**
   * Raw ThreadLocals: each thread sees only the value it set itself. As interface fields, each is
   * a single instance shared by every implementor.
   */
  public static final ThreadLocal splitJoinKey = new ThreadLocal();
  public static final ThreadLocal isPublish = new ThreadLocal();
  /**
   * Each handler is looked up by class name through AgentClassLoader once, when the interface
   * initializes. If the returned object is not an IOsbHandlerBase, the cast throws and
   * initialization of the interface fails.
   */
  public static final IOsbHandlerBase SPLIT_JOIN_HANDLER = (IOsbHandlerBase)AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb12c.handlers.SplitJoinHandler");
  public static final IOsbHandlerBase PROXY_SERVICE_HANDLER = (IOsbHandlerBase)AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb12c.handlers.ProxyHandler");
  public static final IOsbHandlerBase BUSINESS_SERVICE_HANDLER = (IOsbHandlerBase)AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb12c.handlers.BusinessHandler");
  public static final IOsbHandlerBase PIPELINE_HANDLER = (IOsbHandlerBase)AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb12c.handlers.PipelineHandler");
  public static final String OPERATION_NAME_SEPARATOR = ".";
  /**
   * Logger for the ACTION functional area and OSB technology; OsbCommonUtils logs through it,
   * including through logCallerInfo.
   */
  public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, Trace.Technology.OSB);
}
