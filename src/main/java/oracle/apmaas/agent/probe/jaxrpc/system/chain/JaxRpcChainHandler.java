/*
 * Base for the WebLogic JAX-RPC chain handlers: subclasses supply request and response handling,
 * while this class derives the operation name and one-way status from the WebLogic dispatcher in
 * the message context and gives empty lifecycle methods and no headers.
 */
package oracle.apmaas.agent.probe.jaxrpc.system.chain;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.probe.jaxrpc.system.JaxRpcConstants;

import weblogic.wsee.message.soap.SoapMessageContext;
import weblogic.wsee.ws.dispatch.Dispatcher;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlService;

public abstract class JaxRpcChainHandler extends GenericHandler implements JaxRpcConstants {
    public abstract boolean handleRequest(MessageContext messageContext);

    public abstract boolean handleResponse(MessageContext messageContext);

    /**
     * Requires a WebLogic SoapMessageContext, else the cast throws; sets operationName to the
     * service and operation local names joined by a dot, e.g. "OrderService.placeOrder".
     */
    protected final void extractInvocationOperationInfo(MessageContext messageContext, InvocationInfo info)
    {
      SoapMessageContext wlMessageContext = (SoapMessageContext)messageContext;
      Dispatcher dispatcher = wlMessageContext.getDispatcher();
      WsdlOperation wlOperation = dispatcher.getOperation();
      WsdlPort wlPort = dispatcher.getWsdlPort();
      WsdlService wlService = wlPort.getService();
      info.operationName = wlService.getName().getLocalPart() + "." + wlOperation.getName().getLocalPart();
    }

   
      
    public void destroy()
    {
    }

    public void init(HandlerInfo config)
    {
    }

    public QName[] getHeaders() {
      return new QName[0];
    }
    
    /**
     * An operation without an output message counts as asynchronous; a null context, dispatcher or
     * operation gives false.
     */
    protected boolean isAsync(SoapMessageContext wlMessageContext) {
      if (wlMessageContext != null) {
        Dispatcher disp = wlMessageContext.getDispatcher();
        if (disp != null) {
          WsdlOperation op = disp.getOperation();
          if (op != null) {
            return op.getOutput() == null;
          }
        }
      }
      return false;
    }
  }
