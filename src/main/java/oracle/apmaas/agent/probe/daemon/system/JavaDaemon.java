/*
 * Runs a listening daemon configured by command-line properties and property files. The
 * constructor parses the arguments into m_argProps and may pause for a debugger. main then calls
 * initialize, which starts the shared agent instance and prepares WireReceiver's caches and
 * response handling. Only if that succeeds does main register a shutdown hook and call runMain.
 * runMain builds a thread pool from the same properties, opens a server socket and keeps
 * submitting WireReceiver tasks that share that socket. Every setting is read from m_argProps, so
 * parsing must finish before initialize or runMain.
 */
package oracle.apmaas.agent.probe.daemon.system;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import oracle.apmaas.common.utility.ObjectUtil;

public class JavaDaemon {
    private static final String DAEMON_PREFIX = "oracle.apmaas.agent.daemon.";
    private static final String DAEMON_PORT = DAEMON_PREFIX + "port";
    private static final String CORE_THREADS = DAEMON_PREFIX
            + "threadpool.corePoolSize";
    private static final String MAX_THREADS = DAEMON_PREFIX
            + "threadpool.maxPoolSize";
    private static final String KEEP_ALIVE = DAEMON_PREFIX
            + "threadpool.keepAliveMillis";
    public static final String INURL_CACHESIZE = DAEMON_PREFIX + "inUrlCap";
    public static final String OUTDEPLOYMENT_CACHESIZE = DAEMON_PREFIX
            + "outDeploymentCap";
    public static final String OUTURL_CACHESIZE = DAEMON_PREFIX + "outUrlCap";

    // default values
    private static final String DEFAULT_DAEMON_PORT = "9564";
    private static final String DEFAULT_CORE_THREADS = "10";
    private static final String DEFAULT_MAX_THREADS = "200";
    private static final String DEFAULT_KEEP_ALIVE = "1000";

    private static final String NAME = DAEMON_PREFIX + "name";
    private static final String TYPE = DAEMON_PREFIX + "type";

    private static final String DEFAULT_NAME = "PHP-Aggregator";
    private static final String DEFAULT_TYPE = "omc_php";

    /**
     * These two keys carry no prefix, so they are given as -debug=N and -verbose=true.
     */
    private static final String DEBUG = "debug";
    private static final String VERBOSE = "verbose";

    private Properties m_argProps = new Properties();

    public JavaDaemon(String[] args) {
        // process java properties
        processArgs(args, m_argProps);

        // use early command line option to debug
        try {
            // Boolean.valueOf(null) is false, so verbose output stays off when the key is absent;
            // it is set before the debug lookup, so a failure there does not undo it.
            boolean verbose = Boolean.valueOf(m_argProps.getProperty(VERBOSE));
            DaemonGlobal.setVerbose(verbose);

            // With no debug key, Integer.valueOf(null) throws NumberFormatException, the empty
            // catch swallows it and nothing sleeps; -debug=30 sleeps 30 × 1000 = 30000 ms.
            int sleep = Integer.valueOf(m_argProps.getProperty(DEBUG));
            DaemonGlobal.println("Will sleep for " + sleep
                    + " seconds for debuger attach");
            Thread.sleep(sleep * 1000L);
        } catch (Exception e) {
        }
    }

    public static void main(String[] args) throws Exception {
        JavaDaemon daemon = new JavaDaemon(args);

        if (daemon.initialize()) {
            // The hook is registered only after a successful initialize, so the agent's shutdown
            // runs on JVM exit only once startup has worked.
            Runtime.getRuntime().addShutdownHook(new Thread(DaemonAgentInstance.s_agentInstance::shutdown));
            daemon.runMain();
        }
    }

    /**
     * Returns true only when the agent is both initialized and has its receiver available;
     * computeKeys and the WireReceiver cache and response setup run only in that case.
     */
    public boolean initialize() {
        DaemonAgentInstance singletonAgentInstance = DaemonAgentInstance.s_agentInstance;
        singletonAgentInstance.startup(this);

        if (singletonAgentInstance.isInitialized()) {
            DaemonGlobal.println("Daemon has been initialized");

            if (singletonAgentInstance.isReceiverAvailable()) {
                DaemonGlobal.println("Daemon OMC Receiver is ready");
                singletonAgentInstance.computeKeys();
                
		// initialize the incoming & outgoing caches from the arguments
		WireReceiver.initializeCache(m_argProps);

		// Let the response handler know which is the valid agent instance
		WireReceiver.initializeResponse(singletonAgentInstance);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void runMain() {
        // Because the queue never rejects, ThreadPoolExecutor queues tasks once corePoolSize
        // threads are busy; it adds threads beyond the core size only when a task is rejected.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();// unbounded

        int corePoolSize = Integer.valueOf(m_argProps.getProperty(
                CORE_THREADS, DEFAULT_CORE_THREADS));
        int maxPoolSize = Integer.valueOf(m_argProps.getProperty(MAX_THREADS,
                DEFAULT_MAX_THREADS));
        int keepAlive = Integer.valueOf(m_argProps.getProperty(KEEP_ALIVE,
                DEFAULT_KEEP_ALIVE));

        ThreadPoolExecutor instanceExecutor = new ThreadPoolExecutor(
                corePoolSize, maxPoolSize, keepAlive, TimeUnit.MILLISECONDS,
                queue, new ReceiverThreadFactory());

        // A non-numeric port, thread count or keep-alive value throws NumberFormatException from
        // Integer.valueOf, which this method does not catch.
        int listenPort = Integer.valueOf(m_argProps
                .getProperty(DAEMON_PORT, DEFAULT_DAEMON_PORT));

        // Fails here if the port is already bound, which is reported through the catch below and
        // returns without serving; the socket is closed when the loop ends.
        try (ServerSocket serverSocket = new ServerSocket(listenPort)) {

            if (serverSocket != null) {
                DaemonGlobal.println("Daemon is ready to accept clients");
            }

            // Each iteration hands a new WireReceiver the same listening socket; the loop is left
            // only through an exception, which the catch reports.
            while (true) {
                instanceExecutor.execute(new WireReceiver(serverSocket));
            }
        } catch (Exception e) {
            DaemonGlobal.println("Error: Daemon ended prematurely when listening on "
                    + listenPort + " due to " + e.getMessage());
        }
    }

    /**
     * process command line
     * 
     * @param args
     *            command line
     * @param argProps
     *            java properties to be populated
     * @return whether a property file was read
     */
    private boolean processArgs(String[] args, Properties argProps) {
        boolean readFile = false;

        if (args == null || args.length <= 0) {
            return readFile;
        }

        // Arguments are applied in order, so a later -name=value or property file overrides an
        // earlier setting for the same key. For example, -oracle.apmaas.agent.daemon.port=9600
        // stores the key oracle.apmaas.agent.daemon.port with the value 9600.
        for (String arg : args) {
            if (arg.startsWith("-")) {
                int eqIndex = arg.indexOf('=');
                if (eqIndex == -1) {
                    throw new IllegalArgumentException("Property argument "
                            + arg + " does not contain an '='.");
                }
                String name = arg.substring(1, eqIndex);

                if (name.length() == 0) {
                    throw new IllegalArgumentException("Property argument "
                            + arg + " contains no property name.");
                }
                String value;
                // For -a=, eqIndex is 2 and the length is 3, so the value becomes the empty
                // string.
                if (eqIndex + 1 >= arg.length()) {
                    value = ""; // no value given after the '='
                } else {
                    value = arg.substring(eqIndex + 1);
                }

                argProps.put(name, value);
            } else {
                // assume anything else is a properties file to load
                readFile = true;
                System.out.println("Reading property file: " + arg);
                try (FileInputStream fstream = new FileInputStream(arg)) {
                    argProps.load(fstream);
                } catch (IOException e) {
                    // A missing or unreadable file becomes an IllegalArgumentException; thrown
                    // from the constructor, it propagates out of main before any startup.
                    throw new IllegalArgumentException("Error reading property file "
                            + arg
                            + " given on command line : "
                            + ObjectUtil.getMessageWithCause(e));
                }
            }
        }

        return readFile;
    }

    /**
     * Falls back to the built-in default when neither the arguments nor a property file set the
     * key; getType does the same.
     */
    public String getName() {
        return m_argProps.getProperty(NAME, DEFAULT_NAME);
    }

    public String getType() {
        return m_argProps.getProperty(TYPE, DEFAULT_TYPE);
    }

    private class ReceiverThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            Thread rval = new Thread(r);
            // Daemon threads do not keep the JVM running, so only the accept loop in runMain holds
            // the process open.
            rval.setDaemon(true);
            return rval;
        }
    }
}
