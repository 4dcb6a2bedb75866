/*
 * Collects the shared values the service bus probe handlers rely on: keys for context properties,
 * protocol identifiers, default operation names, per-thread slots for transport options, the
 * endpoint and a publish flag, five handler instances and a logger. The handlers and logger are
 * created when the interface is initialized, which any access to a non-constant field here
 * triggers; reading only a String constant does not.
 */
package oracle.apmaas.agent.probe.osb11g.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface OsbCommonInfo {

    String PROPAGATION_CONTEXT = "PROPAGATION_CONTEXT";
    String FLOW_CONTEXT = "FLOW_CONTEXT";
    String RESPONSE_PROPAGATION_CONTEXT = "RESPONSE_PROPAGATION_CONTEXT";
    String INVOCATION_INFO = "InvocationInfo";
    String PREVIOUS_OUTBOUND_INVOCATION_INFO = "PREVIOUS_OUTBOUND_INVOCATION_INFO";
    String CLIENT_OUTBOUND_INVOCATION_INFO = "CLIENT_OUTBOUND_INVOCATION_INFO";
    String IS_RESPONSE_HANDLED = "IS_RESPONSE_HANDLED";
    String PROP_MODE = "PROP_MODE";
    String IS_ONEWAY = "IS_ONEWAY";
    String PROP_SERVICE = "Service";
    String PROP_SERVICE_REF = "ServiceRef";
    String PROP_FLOW_REF = "FlowRef";
    String PROP_JCA_REF = "JcaRef";
    String PROP_ROUTER_CONTEXT = "RouterContext";
    String PROP_MESSAGE_CONTEXT = "MessageContext";
    String PROP_PIPELINE_CONTEXT = "PipelineContext";
    String PROP_CALLBACK_CONTEXT = "CallbackContext";
    String PROP_SOURCE = "Source";
    String PROP_THROWABLE = "Throwable";
    String PROP_CDI_MODE_FLAG = "cdiModeFlag";
    String PROP_BIZ_RESPONSE_FLAG = "bizResponseFlag";
    String PROP_RESPONSE_CALLBACK_CONTEXT = "responseCallbackContext";
    String PROP_TRANSPORT_SENDER = "TransportSender";
    String PROP_TRANSPORT_OPTIONS = "TransportOptions";
    String OPTION_INBOUND_DISPATCH_OPTIONS = "_InboundDispatchOptions";
    String UTF_8 = "utf-8";
    String SOAP_12 = "SOAP12";


    String FLOW_PROTOCOL = "flow";
    String EJB_PROTOCOL = "ejb";
    String JEJB_PROTOCOL = "jejb";
    String LOCAL_PROTOCOL = "local";
    String JCA_PROTOCOL = "jca";
    String SB_DIRECT_PROTOCOL = "sb";
    String TUXEDO_PROTOCOL = "tuxedo";
    String TUXEDO_QUEUE_PROTOCOL = "tuxedo-queue";
    String HTTP_PROTOCOL = "http";
    String JMS_PROTOCOL = "jms";
    String EMAIL_PROTOCOL = "email";
    String SOA_DIRECT_PROTOCOL = "soa-direct";
    String BUSINESS_SERVICE_TYPE_ID = "BusinessService";

    String DEFAULT_OPERATION = "defaultOp";
    String DEFAULT_ONEWAY_OPERATION = "defaultOneWayOp";
    String ANY_OPERATION = "ANY OPERATION";

    String OSB_JMS_ASYNC_RESPONSE_INFO = "OSB_JMS_ASYNC_RESPONSE_INFO";

    /**
     * These ThreadLocals are raw types, so each value comes back as Object and needs a cast. Each
     * is one static instance shared by every user of the interface, and each thread holds its own
     * value.
     */
    ThreadLocal transportOptionsLocal = new ThreadLocal();
    ThreadLocal transportEndPointLocal = new ThreadLocal();
    ThreadLocal isPublish = new ThreadLocal();


    /**
     * Each handler is looked up by class name through the agent class loader and cast to
     * IOsbHandlerBase. A handler that does not implement that interface makes the cast throw
     * ClassCastException, and initialization of the whole interface fails.
     */
    IOsbHandlerBase JCA_OUTBOUND_HANDLER = (IOsbHandlerBase) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb11g.handlers.JCAOutboundHandler");
    IOsbHandlerBase JCA_INBOUND_HANDLER = (IOsbHandlerBase) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb11g.handlers.JCAInboundHandler");
    IOsbHandlerBase SPLIT_JOIN_HANDLER = (IOsbHandlerBase) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb11g.handlers.SplitJoinHandler");
    IOsbHandlerBase PROXY_SERVICE_HANDLER = (IOsbHandlerBase) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb11g.handlers.ProxyHandler");
    IOsbHandlerBase BUSINESS_SERVICE_HANDLER = (IOsbHandlerBase) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.osb11g.handlers.BusinessHandler");

    String OPERATION_NAME_SEPARATOR = ".";
    Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, Trace.Technology.OSB);

}
