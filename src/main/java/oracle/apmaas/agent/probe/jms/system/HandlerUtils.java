/*
 * Invocation handler contract that also reports a deployment type string.
 */
package oracle.apmaas.agent.probe.jms.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;

public interface HandlerUtils extends InvocationHandler {
  public String getDeploymentType();
}
