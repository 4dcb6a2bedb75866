/*
 * Listener-side handler contract that rebuilds invocation context from a propagated context
 * string, in V1 or current format.
 */
package oracle.apmaas.agent.probe.jms.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface JmsMessageListenerHandlerUtils extends HandlerUtils {
  public InvocationInfo buildFlowContextFromPropagationContextV1(String propagationContextV1);

  public InvocationInfo buildFlowContextFromPropagationContext(String propagationContext);

}
