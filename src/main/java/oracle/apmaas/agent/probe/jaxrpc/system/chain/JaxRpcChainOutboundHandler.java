/*
 * Tracks outbound JAX-RPC calls made through a WebLogic handler chain. handleRequest builds an
 * InvocationInfo, fills in whether the call is async and the target host and port, starts the
 * outbound measurement and adds context-propagation headers. It stores that InvocationInfo in the
 * message context under MESSAGE_CONTEXT_PROPERTY. handleResponse or handleFault later takes the
 * record back out, ends the measurement and records the returned context or the fault details.
 * Because they read that property, handleRequest has to run first on the same context. Every
 * method rethrows ThreadDeath, logs any other Throwable, and returns true so the chain always goes
 * on.
 */
package oracle.apmaas.agent.probe.jaxrpc.system.chain;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

import weblogic.wsee.message.soap.SoapMessageContext;

public class JaxRpcChainOutboundHandler extends JaxRpcChainHandler  {
    private static final Logger LOGGER = Logger.getLogger(JaxRpcChainOutboundHandler.class.getCanonicalName());



    @Override
    public boolean handleRequest(MessageContext messageContext) {
        try {
            InvocationInfo info = new InvocationInfo(OperationGenre.JAXRPC);
            extractInvocationOperationInfo(messageContext, info);
            // Storing the record on the message context is how handleResponse and handleFault find
            // this same InvocationInfo later.
            messageContext.setProperty(MESSAGE_CONTEXT_PROPERTY, info);

            // The cast assumes the WebLogic SoapMessageContext; on another context type the
            // ClassCastException goes to the catch below and nothing more is recorded.
            SoapMessageContext wlMessageContext = (SoapMessageContext)messageContext;
            info.isAsynchronousCall = super.isAsync(wlMessageContext);

            String endpointAddress = (String)wlMessageContext.getProperty("javax.xml.rpc.service.endpoint.address");
            setHostPortInfo(info, endpointAddress);

            HANDLER.handleOutboundStart(info);

            MimeHeaders headers = wlMessageContext.getMessage().getMimeHeaders();
            String oldContextPropagation = HANDLER.getPropagationContextV1();
            String contextPropagation = HANDLER.getPropagationContext();
            // Headers go out only when handleOutboundStart marked the record processedStart. The
            // V1 context under TRANSPORT_HEADER_NAME and the newer context header may both be
            // added.
            if (oldContextPropagation != null && info.processedStart) {
            	headers.addHeader(TRANSPORT_HEADER_NAME, oldContextPropagation);
			}
            if (contextPropagation != null && info.processedStart) {
                headers.addHeader("X-ORACLE-APMAAS-AGENT-CONTEXT", contextPropagation);
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable t) {
            LOGGER.log(Level.WARNING, "APMaaS agent failed to monitor the outgoing jax-rpc request" + t.toString(),t);
        }
        return true;    }

    @Override
    public boolean handleResponse(MessageContext messageContext) {
        try {
            InvocationInfo info = (InvocationInfo)messageContext.getProperty(MESSAGE_CONTEXT_PROPERTY);
            // The property is removed before ending, so the context no longer holds the record
            // once the call is complete.
            messageContext.removeProperty(MESSAGE_CONTEXT_PROPERTY);
            HANDLER.handleOutboundEnd(info);
            SoapMessageContext wlMessageContext = (SoapMessageContext)messageContext;
            String[] vals = wlMessageContext.getMessage().getMimeHeaders().getHeader(TRANSPORT_HEADER_NAME);


            // A context under TRANSPORT_HEADER_NAME takes precedence. The response-context header
            // is read only when the first one is missing, and in either case only the first value
            // is used.
            if (vals != null && vals.length > 0) {
            	HANDLER.setResponsePropagationContext(vals[0]);
            }
            else{
            	vals = wlMessageContext.getMessage().getMimeHeaders().getHeader("X-ORACLE-APMAAS-AGENT-RESPONSE-CONTEXT");
            	 if (vals != null && vals.length > 0) {
                 	HANDLER.setResponsePropagationContext(vals[0]);
                 }
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable t) {
            LOGGER.log(Level.WARNING, "APMaaS agent failed to monitor the incoming jax-rpc response" + t.toString(),t);
        }
        return true;
    }

    public boolean handleFault(MessageContext messageContext) {
        try {
            InvocationInfo info = (InvocationInfo)messageContext.getProperty(MESSAGE_CONTEXT_PROPERTY);
            if(info != null) {
                messageContext.removeProperty(MESSAGE_CONTEXT_PROPERTY);
                // Fault code and string are read only from a javax.xml.ws SOAPMessageContext; for
                // other context types the outbound end is recorded without fault details.
                if (messageContext instanceof SOAPMessageContext) {
                    SOAPMessageContext sContext = (SOAPMessageContext) messageContext;
                    SOAPMessage msg = sContext.getMessage();
                    if (msg != null) {
                        SOAPBody body = msg.getSOAPBody();
                        if (body != null) {
                            SOAPFault fault = body.getFault();
                            info.addFaultContext(fault.getClass().getCanonicalName(), fault.getFaultCode(), fault.getFaultString() );
                        }
                    }
                }
            }
            HANDLER.handleOutboundEnd(info);
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable t) {
            LOGGER.log(Level.WARNING, "APMaaS agent failed to monitor the detected fault" + t.toString(),t);
        }
        return true;
    }

    /**
     * Splits the endpoint address into host and port and does nothing when the address or info is
     * null or has no "://". For an https address with authority h:8443 followed by /svc,
     * startIndex skips past "://", endIndex is the slash, and the colon lies before it, so the
     * host becomes h and the port 8443. Without a colon the port defaults from the scheme; "https"
     * is tested before "http" because "https" also starts with "http".
     */
    private void setHostPortInfo(InvocationInfo info, String endpointAddress) {
        if (endpointAddress != null && info != null) {
            int schemeIndex = endpointAddress.indexOf("://");
            if(schemeIndex < 0){
                return;
            }
            int startIndex = schemeIndex + 3;
            // Host and port stop where the path starts.
            int endIndex = endpointAddress.indexOf("/", startIndex);
            if (endIndex < 0) {
                endIndex = endpointAddress.length();
            }
            int portIndex = endpointAddress.indexOf(":", startIndex);
            // A colon found after endIndex belongs to the path, not the authority, so the address
            // is treated as having no explicit port.
            if(portIndex < 0 || portIndex > endIndex){
                String endpointLowerCase = endpointAddress.toLowerCase();
                if (endpointLowerCase.startsWith("https")) {
                    info.targetPort = "443";
                } else if (endpointLowerCase.startsWith("http")) {
                    info.targetPort = "80";
                }
                info.targetHost = endpointAddress.substring(startIndex, endIndex);
            }
            else {
                info.targetHost = endpointAddress.substring(startIndex, portIndex);
                info.targetPort = endpointAddress.substring(portIndex + 1, endIndex);
            }
            return;
        }
    }
}
