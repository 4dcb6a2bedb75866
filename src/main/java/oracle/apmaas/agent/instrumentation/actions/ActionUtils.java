/*
 * Returns the reflected Method that the instrumentor stored in the holder for the intercepted
 * call.
 */
package oracle.apmaas.agent.instrumentation.actions;

import java.lang.reflect.Method;

import oracle.apmaas.repackaged.com.oracle.diagnostics.instrumentor.instrumentation.LocalHolder;

public class ActionUtils {
    public static Method getMethod(LocalHolder holder) {
        return holder.method;
    }
}
