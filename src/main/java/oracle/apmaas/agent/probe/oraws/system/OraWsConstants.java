/*
 * Holds shared values for the web service probe: its handler and logger, property keys for reading
 * the endpoint, servlet request and operation name, the asynchronous ESS callback path and
 * operation name, and labels for faults and the SOAPAction header.
 */
package oracle.apmaas.agent.probe.oraws.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface OraWsConstants {
    InvocationHandler HANDLER = AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.runtime.handler.BaseInvocationHandler");
    Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.ORAWS);

    String PROBE_TYPE = "ORAWS";

    String ESS_CALLBACK_STRING = "/ess-async/essasynccallback";
    String ESS_CALLBACK_OPERATION = "EssAsyncCallbackService.invoke";

    String PROVIDER_PORT_PROPERTY = "oracle.integration.platform.web.service.endpoint";
    String SERVLET_REQUEST_PROPERTY = "transport.http.servletRequest";

    String OPERATION_NAME_PROPERTY = "oracle.integration.platform.operationName";

    /**
     * One static instance is shared through the interface, but each thread reads and writes its
     * own InvocationInfo, so a value set on one thread is not visible on another.
     */
    ThreadLocal<InvocationInfo> invocationInfoThreadLocal = new ThreadLocal<InvocationInfo>();
    String UNKNOWN_NAME = "UNKNOWN";

    String FAULT = "FAULT";
    String FAULT_OPERATION = "onFault";

    String PERIOD = ".";

    String SOAP_ACTION = "SOAPAction";
}
