/*
 * Static accessors for the intercepted call's receiver, classes and arguments as the instrumentor
 * stored them in the LocalHolder. The state parameter is accepted but not read.
 */
package oracle.apmaas.agent.instrumentation.actions;

import oracle.apmaas.repackaged.com.oracle.diagnostics.instrumentor.instrumentation.LocalHolder;

/**
 * Reads the intercepted call out of the instrumentor's holder.
 */
public class APMAroundAction {
    public static Object getThis(LocalHolder holder, APMActionState state) {
        return holder.thisObject;
    }

    public static Class getJoinpointClass(LocalHolder holder) {
        return holder.joinpointClass;
    }

    public static Class getTargetClass(LocalHolder holder) {
        return holder.targetClass;
    }

    public static int getParamCount(LocalHolder holder, APMActionState state) {
        // A null argument array counts as zero parameters.
        return holder.arguments == null ? 0 : holder.arguments.length;
    }

    public static Object getParam(LocalHolder holder, APMActionState state, int index) {
        // The index must lie from zero to getParamCount minus one; there is no check here.
        return holder.arguments[index];
    }
}
