/*
 * Stand-in for the instrumentor that the agent repackages: it holds one intercepted call, as the
 * instrumentor hands it to the agent's actions.
 */
package oracle.apmaas.repackaged.com.oracle.diagnostics.instrumentor.instrumentation;

import java.lang.reflect.Method;

public class LocalHolder {
    public final Object thisObject;

    public final Class<?> joinpointClass;

    public final Class<?> targetClass;

    public final Method method;

    public final Object[] arguments;

    public LocalHolder(Object thisObject, Class<?> joinpointClass, Class<?> targetClass, Method method, Object... arguments) {
        this.thisObject = thisObject;
        this.joinpointClass = joinpointClass;
        this.targetClass = targetClass;
        this.method = method;
        this.arguments = arguments;
    }
}
