/*
 * Sync-client handler contract that renders an invocation into a propagation context string, in
 * current or V1 format.
 */
package oracle.apmaas.agent.probe.jms.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface JmsSyncHandlerUtils extends HandlerUtils {
  public String getPropagationContext(InvocationInfo invocationInfo);

  public String getPropagationContextV1(InvocationInfo invocationInfo);
}
