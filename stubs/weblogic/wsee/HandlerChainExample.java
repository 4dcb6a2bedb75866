/*
 * Stand-in for the web-services host (weblogic.wsee) at work: it plays the host's part for the
 * agent's JAX-RPC handler chain. With the agent started and a collector stand-in of its own, it
 * serves a request that comes with a caller's context and makes an outbound call while serving it,
 * then serves a request that faults, and prints what reached the collector.
 */
package weblogic.wsee;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;

import oracle.apmaas.agent.instrumentation.AgentSignalSender;
import oracle.apmaas.agent.instrumentation.handlers.PropagationInfo;
import oracle.apmaas.agent.probe.jaxrpc.system.chain.JaxRpcChainInboundHandler;
import oracle.apmaas.agent.probe.jaxrpc.system.chain.JaxRpcChainOutboundHandler;
import oracle.apmaas.agent.runtime.context.SingletonManager;
import oracle.apmaas.agent.runtime.handler.PropagationContextProcessor;
import oracle.apmaas.collector.CollectorStandIn;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import weblogic.jndi.WLInitialContextFactory;
import weblogic.wsee.message.soap.SoapMessageContext;
import weblogic.wsee.ws.dispatch.Dispatcher;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlService;

public class HandlerChainExample {
    private static final String NS = "urn:example";

    private static SoapMessageContext exchange(String service, String operation, boolean oneWay) throws Exception {
        WsdlOperation wsdlOperation = new WsdlOperation(new QName(NS, operation), oneWay ? null : new QName(NS, operation + "Response"));
        Dispatcher dispatcher = new Dispatcher(wsdlOperation, new WsdlPort(new WsdlService(new QName(NS, service))));
        SoapMessageContext context = new SoapMessageContext(dispatcher, MessageFactory.newInstance().createMessage());
        context.setProperty("weblogic.wsee.application_id", "orders");
        context.setProperty("weblogic.wsee.context_path", "/orders");
        return context;
    }

    private static PropagationInfo remote(String flow, String operation, String server) {
        PropagationInfo info = new PropagationInfo();
        info.globalStartId = ObjectId.getObjectId(flow);
        info.callerId = ObjectId.getObjectId(operation);
        info.serverId = ObjectId.getObjectId(server);
        return info;
    }

    /**
     * Plays the exchanges and gives the records that reached the collector.
     */
    public static List<String> run() throws Exception {
        CollectorStandIn collector = new CollectorStandIn(0);
        collector.start();
        System.setProperty(AgentSignalSender.COLLECTOR_URL, "http://localhost:" + collector.getPort());
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, WLInitialContextFactory.class.getName());
        System.setProperty("weblogic.stub.sourcePath.orders", "/u01/apps/orders.ear");
        CyclicBarrier barrier = new CyclicBarrier(2);
        AgentSignalSender.signalAgentStartup(barrier);
        barrier.await(30, TimeUnit.SECONDS);

        JaxRpcChainInboundHandler inbound = new JaxRpcChainInboundHandler();
        JaxRpcChainOutboundHandler outbound = new JaxRpcChainOutboundHandler();

        SoapMessageContext request = exchange("Orders", "getOrder", false);
        request.getMessage().getMimeHeaders().addHeader("X-ORACLE-APMAAS-AGENT-CONTEXT",
            PropagationContextProcessor.serializePropagationContext(remote("shop flow", "shop call", "shop server"), false));
        inbound.handleRequest(request);

        SoapMessageContext call = exchange("Stock", "reserve", false);
        call.setProperty("javax.xml.rpc.service.endpoint.address", "http://inventory:7001/ws/StockPort");
        outbound.handleRequest(call);
        System.out.println("host: the outbound call carries " + call.getMessage().getMimeHeaders().getHeader("X-ORACLE-APMAAS-AGENT-CONTEXT")[0]);
        call.setMessage(MessageFactory.newInstance().createMessage());
        call.getMessage().getMimeHeaders().addHeader("X-ORACLE-APMAAS-AGENT-RESPONSE-CONTEXT",
            PropagationContextProcessor.serializePropagationContext(remote("shop flow", "Stock.reserve", "inventory server"), true));
        outbound.handleResponse(call);
        request.setMessage(MessageFactory.newInstance().createMessage());
        inbound.handleResponse(request);
        System.out.println("host: the response carries " + request.getMessage().getMimeHeaders().getHeader("X-ORACLE-APMAAS-AGENT-RESPONSE-CONTEXT")[0]);

        SoapMessageContext failing = exchange("Orders", "cancelOrder", true);
        inbound.handleRequest(failing);
        failing.getMessage().getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Server"), "no such order");
        inbound.handleFault(failing);

        SingletonManager.getMetricProcessor().shutdown();
        SingletonManager.getSamplingProcessor().shutdown();
        SingletonManager.getSender().shutdown();
        for (int i = 0; i < 100 && collector.getRecords().stream().noneMatch(r -> r.startsWith("metric Inbound JAXRPC Orders.cancelOrder")); i++) {
            Thread.sleep(50);
        }
        collector.stop();
        return collector.getRecords();
    }

    public static void main(String[] args) throws Exception {
        run();
    }
}
