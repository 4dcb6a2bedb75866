package oracle.apmaas.agent.probe.osb11g.system;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;

public class ReflectionUtil {
    private static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, Trace.Technology.OSB);

    /**
     * Calls the public method of that name that takes no arguments; null when the target is null
     * or the call fails.
     */
    public static Object invokeMethod(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included. An exception from the
            // called method also ends as null, as does a method that returns null.
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Calling " + methodName + " on " + target.getClass().getName() + " failed", e);
            return null;
        }
    }
}
