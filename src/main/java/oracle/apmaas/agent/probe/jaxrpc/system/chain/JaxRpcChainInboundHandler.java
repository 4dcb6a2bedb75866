/*
 * Turns each incoming WebLogic JAX-RPC request into a JAXRPC invocation: handleRequest names the
 * operation, attaches deployment details, stores the invocation in the message context, applies
 * any propagation context from the request headers and starts it, and handleResponse or
 * handleFault later takes it back out and ends it, a response also carrying the handler's response
 * context in headers. Deployment details are resolved once per instance, from the servlet request
 * when there is one and otherwise through WebLogic's JMX runtime. ThreadDeath aside, failures are
 * logged and every method returns true so the chain goes on.
 */
package oracle.apmaas.agent.probe.jaxrpc.system.chain;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.probe.jaxrpc.system.JaxRpcConstants;
import oracle.apmaas.agent.probe.shared.system.extractor.ContainerHttpExtractor;

import weblogic.wsee.connection.transport.servlet.HttpTransportUtils;
import weblogic.wsee.message.soap.SoapMessageContext;

public class JaxRpcChainInboundHandler extends JaxRpcChainHandler implements JaxRpcConstants { 
  /**
   * Deployment details are filled on the first request that resolves them and copied into each
   * later invocation handled by this instance; deploymentFileName being null means not yet
   * resolved.
   */
  private String deploymentFileName;

  private String deploymentName;

  private String additionalDeploymentInfo;

  private static final Logger LOGGER = Logger.getLogger(JaxRpcChainInboundHandler.class.getCanonicalName());

  public boolean handleRequest(MessageContext messageContext) {
    try {
      InvocationInfo info = new InvocationInfo(OperationGenre.JAXRPC);
      extractInvocationOperationInfo(messageContext, info);

      // A failure before the file name is cached leaves it null, so the next request tries again.
      if (deploymentFileName == null) {
        HttpServletRequest request = getInboundHttpRequest(messageContext);
        // Without a servlet request, the deployment is looked up by application id through
        // WebLogic's runtime MBean server found in JNDI.
        if (request == null) {
          String appId = (String)messageContext.getProperty("weblogic.wsee.application_id");
          String contextPath = (String)messageContext.getProperty("weblogic.wsee.context_path");

          InitialContext ctx = new InitialContext();
          ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
          MBeanServer server = (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
          ObjectName domain = (ObjectName)server.getAttribute(service, "DomainConfiguration");

          ObjectName appDeployment = (ObjectName)server.invoke(domain, "lookupAppDeployment", new Object[] { appId }, new String[] { "java.lang.String" });

          String sp = (String)server.getAttribute(appDeployment, "SourcePath");
          // Keeps the text after the last platform separator, e.g. on a system using "/",
          // "/domains/apps/shop.ear" becomes "shop.ear"; with no separator lastIndexOf gives -1
          // and the whole path is kept.
          sp = sp.substring(sp.lastIndexOf(File.separator) + 1);
          this.deploymentFileName = sp;

          info.deploymentFileName = this.deploymentFileName;
          this.deploymentName = appId;
          info.deploymentName = this.deploymentName;

          this.additionalDeploymentInfo = contextPath;
          info.additionalDeploymentInfo = this.additionalDeploymentInfo;
        }
        else {
          ContainerHttpExtractor.extractDeploymentInfo(request, request == null ? null : request.getContextPath(), info);

          this.deploymentFileName = info.deploymentFileName;
          this.deploymentName = info.deploymentName;
          this.additionalDeploymentInfo = info.additionalDeploymentInfo;
        }
      } else {
        info.deploymentFileName = this.deploymentFileName;
        info.deploymentName = this.deploymentName;
        info.additionalDeploymentInfo = this.additionalDeploymentInfo;
      }

      // Stored so that handleResponse or handleFault for the same message can retrieve and end
      // this invocation.
      messageContext.setProperty(MESSAGE_CONTEXT_PROPERTY, info);

      SoapMessageContext wlMessageContext = (SoapMessageContext)messageContext;
      // Both incoming context headers are read and then removed from the message's MIME headers.
      String[] oldVals = wlMessageContext.getMessage().getMimeHeaders().getHeader(TRANSPORT_HEADER_NAME);
      wlMessageContext.getMessage().getMimeHeaders().removeHeader(TRANSPORT_HEADER_NAME);

      
      String[] vals = wlMessageContext.getMessage().getMimeHeaders().getHeader("X-ORACLE-APMAAS-AGENT-CONTEXT");
      wlMessageContext.getMessage().getMimeHeaders().removeHeader("X-ORACLE-APMAAS-AGENT-CONTEXT");
      
      info.isAsynchronousCall = super.isAsync(wlMessageContext);
      // Only the first value of one header is applied: the TRANSPORT_HEADER_NAME value through the
      // V1 setter when present, otherwise the agent context value.
      if ((oldVals != null) && (oldVals.length > 0)) {
        HANDLER.setPropagationContextV1(oldVals[0]);
      } else if ((vals != null) && (vals.length > 0)) {
        HANDLER.setPropagationContext(vals[0]);
      }

      // Started only after the propagation context, if any, has been handed to the handler.
      HANDLER.handleInboundStart(info);
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable t) {
      LOGGER.log(Level.WARNING, "APMaaS agent failed to monitor jax-rpc request" + t.toString(), t);
    }
    return true;
  }

  public boolean handleResponse(MessageContext messageContext) {
    try {
      InvocationInfo info = (InvocationInfo)messageContext.getProperty(MESSAGE_CONTEXT_PROPERTY);
    
      // The invocation is taken out of the message context before ending it; when handleRequest
      // failed before storing it, info is null here.
      messageContext.removeProperty(MESSAGE_CONTEXT_PROPERTY);

      HANDLER.handleInboundEnd(info);

      String context = HANDLER.getResponsePropagationContext();

      // The response context is added under both the legacy transport header and the agent
      // response header, and only when it is non-empty.
      if ((context != null) && (!context.isEmpty())) {
        SoapMessageContext wlMessageContext = (SoapMessageContext)messageContext;
        
        wlMessageContext.getMessage().getMimeHeaders().addHeader(TRANSPORT_HEADER_NAME, context);
        wlMessageContext.getMessage().getMimeHeaders().addHeader("X-ORACLE-APMAAS-AGENT-RESPONSE-CONTEXT", context);
      }
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable t) {
      LOGGER.log(Level.WARNING, "APMaaS agent failed to monitor the inbound jax-rpc response" + t.toString(), t);
    }

    return true;
  }

  public boolean handleFault(MessageContext messageContext) {
    try {
      InvocationInfo info = (InvocationInfo)messageContext.getProperty(MESSAGE_CONTEXT_PROPERTY);
      messageContext.removeProperty(MESSAGE_CONTEXT_PROPERTY);
      if (info != null)
      {
        messageContext.removeProperty(MESSAGE_CONTEXT_PROPERTY);
        // Fault details are read only when the context is also a JAX-WS SOAPMessageContext;
        // otherwise the invocation is ended without them.
        if ((messageContext instanceof SOAPMessageContext)) {
          SOAPMessageContext sContext = (SOAPMessageContext)messageContext;
          SOAPMessage msg = sContext.getMessage();
          if (msg != null) {
            SOAPBody body = msg.getSOAPBody();
            if (body != null) {
              SOAPFault fault = body.getFault();
              info.addFaultContext(fault.getClass().getCanonicalName(), fault.getFaultCode(), fault.getFaultString()); 
            }
          }
        }                           
      }
      // Called even when no invocation was found, passing null.
      HANDLER.handleInboundEnd(info);
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable t) {
      // Reported on standard error as well as to the logger.
      System.err.println("APMaaS agent failed to monitor the detected fault");
      LOGGER.log(Level.WARNING, "APMaaS agent failed to monitor the detected fault" + t.toString(), t);
    }

    return true;
  }

  /**
   * Uses WebLogic's transport utility; a null result sends handleRequest down the JMX lookup path.
   */
  protected final HttpServletRequest getInboundHttpRequest(MessageContext messageContext)
  {
    return (HttpServletRequest)HttpTransportUtils.getHttpServletRequest(messageContext);
  }
}
