/*
 * Process-wide helpers for the daemon: a verbosity switch, timestamped console logging, a base
 * invocation handler instance and local host name lookup.
 */
package oracle.apmaas.agent.probe.daemon.system;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.runtime.handler.BaseInvocationHandler;

public class DaemonGlobal {
    private static boolean s_verbose = false;

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    public static void setVerbose(boolean verbose) {
        s_verbose = verbose;
    }

    public static boolean isVerbose() {
        return s_verbose;
    }

    /**
     * Prints only while verbosity is on, as set through setVerbose.
     */
    public static void verbose(String val) {
        if (s_verbose) {
            println(val);
        }
    }

    /**
     * Each line is prefixed with the calling thread's id and a millisecond timestamp, as in
     * <tid-12><time> message.
     */
    public static void println(String val) {
        Date date = new Date();
        long tid = Thread.currentThread().getId();
        System.out.println("<tid-" + tid +  "><" + DATE_FORMAT.format(date) + "> " + val);
    }

    public static final InvocationHandler HANDLER = new BaseInvocationHandler();

    /**
     * Returns the canonical name of the local host, or logs the error and returns localhost if the
     * lookup fails.
     */
    public static String getHost() {
        try {
            String host = InetAddress.getLocalHost().getCanonicalHostName();
            return host;
        } catch (Exception e) {
            System.out.println("Error: cannot obtain local host name due to " + e.getMessage());
            return "localhost";
        }
    }
}
