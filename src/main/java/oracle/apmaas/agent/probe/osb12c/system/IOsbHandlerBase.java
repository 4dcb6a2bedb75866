/*
 * Declares what an OSB handler must provide on top of InvocationHandler: the target host and port
 * read from an InvocationInfo, filling its operation and deployment details from a service Ref,
 * writing flow context to a thread-local, and building an InvocationInfo from a
 * propagation-context string in two variants.
 */
package oracle.apmaas.agent.probe.osb12c.system;

import com.bea.wli.config.Ref;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public abstract interface IOsbHandlerBase extends InvocationHandler
{
  public abstract String getTargetHost(InvocationInfo invocationInfo);

  public abstract int getTargetPort(InvocationInfo invocationInfo);

  public abstract void prepareOperationInfo(InvocationInfo invocationInfo, Ref ref);

  public abstract void prepareDeploymentInfo(InvocationInfo invocationInfo, Ref ref);

  public abstract void writeFlowContextToThreadLocal(InvocationInfo invocationInfo);

  public abstract InvocationInfo buildFlowContextFromPropagationContext(String propagationContext);

  public abstract InvocationInfo buildFlowContextFromPropagationContextV1(String propagationContext);
}
