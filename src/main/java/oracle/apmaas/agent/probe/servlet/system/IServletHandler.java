package oracle.apmaas.agent.probe.servlet.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;

/**
 * The methods defined here are called from servlet probe.
 * <p/>
 */
public interface IServletHandler extends InvocationHandler {



   /**
    * This method is called when servlet instrumentation is executed in order to make decision
    * whether to continue indexing given request/invocation or not.
    *
    * @param state invocation info.
    * @return true if instrumentation should continue and false if should stop.
    */
   boolean proceed(ServletInvocationInfo state);

   /**
    * Updates operation name.
    *
    * @param info Current servlet invocation info.
    */
   void updateOperationName(ServletInvocationInfo info);

   /**
    * Returns the version string of the servlet container; the name alone shows no format, so
    * callers should not assume one.
    */
   String getContainerVersion();

   /**
    * Generates the propagation context which will be sent
    * back in the response. The method does not generate full context but only
    * its version and a trace ID and it is necessary for cases when
    * some filter will change response in a non-standard mode.
    * It is not applicable for cases like forward during a request execution.
    * Normally this context will be updated at the time when a response is made,
    * and it will be identical with the initial one.
    *
    * @param info invocation info.
    * @return A string containing the propagation context for sending in the response
    *         or <code>null</code> if not required.
    */
   String generateResponsePropagationContext(ServletInvocationInfo info);
}
