/*
 * Declares what service bus handlers add to InvocationHandler: filling in operation and deployment
 * details from a configuration Ref, writing and clearing flow context in a thread-local, and
 * building an InvocationInfo from a propagation context string through two builders, one marked
 * V1.
 */
package oracle.apmaas.agent.probe.osb11g.system;

import com.bea.wli.config.Ref;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public interface IOsbHandlerBase extends InvocationHandler {

    void prepareOperationInfo(InvocationInfo invocationInfo, Ref reference);

    String getOperationName(InvocationInfo info,  Ref reference);

    void prepareDeploymentInfo(InvocationInfo invocationInfo, Ref reference);

    void writeFlowContextToThreadLocal(InvocationInfo invocationInfo);

    void clearFlowContextFromThreadLocal(InvocationInfo invocationInfo);

    InvocationInfo buildFlowContextFromPropagationContext(String context);

    InvocationInfo buildFlowContextFromPropagationContextV1(String context);
}
