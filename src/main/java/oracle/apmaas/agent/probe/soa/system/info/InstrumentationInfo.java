/*
 * Captures one instrumented joinpoint as a snapshot whose fields never change after construction.
 * The static parse method pulls the target object, joinpoint and target classes, method and every
 * argument out of the instrumentation holder. While it copies the arguments, it also picks out the
 * normalized message and invocation context, so callers need not scan the array again.
 */
package oracle.apmaas.agent.probe.soa.system.info;

import java.lang.reflect.Method;

import oracle.apmaas.agent.instrumentation.actions.APMActionState;
import oracle.apmaas.agent.instrumentation.actions.APMAroundAction;
import oracle.apmaas.agent.instrumentation.actions.ActionUtils;
import oracle.apmaas.repackaged.com.oracle.diagnostics.instrumentor.instrumentation.LocalHolder;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;

public class InstrumentationInfo {

    public final Object targetObject;
    public final Class joinpointClass;
    public final Class targetClass;
    public final Method targetMethod;
    public final Object[] params;
    public final NormalizedMessage normalizedMessage;
    public final InvocationContext invocationContext;

    public InstrumentationInfo(Object targetObject,
                               Class joinpointClass,
                               Class targetClass,
                               Method targetMethod,
                               Object[] params,
                               NormalizedMessage normalizedMessage,
                               InvocationContext invocationContext) {
        this.targetObject = targetObject;
        this.joinpointClass = joinpointClass;
        this.targetClass = targetClass;
        this.targetMethod = targetMethod;
        this.params = params;
        this.normalizedMessage = normalizedMessage;
        this.invocationContext = invocationContext;
    }
    
    /**
     * Queries the holder once per parameter index. If several arguments share one of the scanned
     * types, the last one wins. Either scanned field stays null when no argument matches. An
     * argument that is both types is kept only as the message, because of the else-if.
     */
    public static InstrumentationInfo parse(LocalHolder holder, APMActionState diagnosticsActionState) {
        Object targetObject = APMAroundAction.getThis(holder, diagnosticsActionState);
        Class joinpointClass = APMAroundAction.getJoinpointClass(holder);
        Class targetClass = APMAroundAction.getTargetClass(holder);
        Method targetMethod = ActionUtils.getMethod(holder);
        // The array length comes from the reported parameter count, so a count of zero gives an
        // empty array, skips the loop, and leaves both scanned values null.
        Object[] params = new Object[APMAroundAction.getParamCount(holder, diagnosticsActionState)];
        NormalizedMessage normalizedMessage = null;
        InvocationContext invocationContext = null;
        
        for (int i = 0, count = params.length; i < count; i++) {
            params[i] = APMAroundAction.getParam(holder, diagnosticsActionState, i);
            if (params[i] instanceof NormalizedMessage) {
                normalizedMessage = (NormalizedMessage)params[i];
            } else if (params[i] instanceof InvocationContext) {
                invocationContext = (InvocationContext)params[i];
            }
        }
        
        return new InstrumentationInfo(targetObject, joinpointClass, targetClass, targetMethod, params, normalizedMessage, invocationContext);
    }
}
