/*
 * Load generator that opens many socket connections to a listener and streams a repeating cycle of
 * binary trace records over each. The constructor turns arguments into properties through
 * processArgs; initialize then builds the handshake bytes and three static caches of strings with
 * their ObjectId keys, which the client threads started by runMain only read. Each Client sends
 * the handshake, reads and discards the reply, then loops writing IN, UC, URLDeployment, OU, OC,
 * OR and IR records for index seq, sleeping before the OR and IR records. The caches and the loop
 * both size themselves from numRequests, so every index the loop uses exists.
 */
package oracle.apmaas.agent.probe.daemon.system;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

import oracle.apmaas.agent.runtime.handler.PropagationContextProcessor;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import oracle.apmaas.common.utility.ObjectUtil;
import oracle.apmaas.common.utility.StringUtil;

public class ClientSimulator {

    /**
     * Fixed value written after the leading zero byte in s_init.
     */
    private static final long INIT_MAGICNUMBER = Long.decode("0x59E3908FF42A2517");

    private Properties m_argProps = new Properties();

    /**
     * Built once by initializeInit and written unchanged by every client; if building fails it
     * stays null, and each client's first write then throws and ends that client.
     */
    private static byte[] s_init = null;

    /**
     * Each entry is {ObjectId key, string}; index i holds the values initializeCache built for
     * request i.
     */
    private static ArrayList<Object[]> s_inUrls = new ArrayList<Object[]>();

    private static ArrayList<Object[]> s_outUrls = new ArrayList<Object[]>();

    private static ArrayList<Object[]> s_outDeployments = new ArrayList<Object[]>();

    /**
     * Parses the arguments, then sets verbosity and, if a debug property holds a number, sleeps
     * that many seconds before returning.
     */
    public ClientSimulator(String[] args) {
        processArgs(args, m_argProps);
        try {
            boolean verbose = Boolean.valueOf(m_argProps.getProperty("verbose"));
            DaemonGlobal.setVerbose(verbose);
            // Without a debug property Integer.valueOf(null) throws NumberFormatException, which
            // the empty catch swallows, so no sleep happens; verbosity is already set by then.
            int sleep = Integer.valueOf(m_argProps.getProperty("debug"));
            DaemonGlobal.println("Will sleep for " + sleep + " seconds for debuger attach");
            Thread.sleep(sleep * 1000L);
        } catch (Exception e) {
        }
    }

    private static void printHelp() {
        System.out.println("Usage:\njava -cp <path to .jar> ClientSimulator [-numClients=200] [-msResponse=50] [-numRequests=50]");

    }

    public static void main(String[] args) throws Exception {
        // With no arguments the help text is printed, but the run still goes ahead with every
        // default.
        if (args.length < 1) {
            printHelp();
        }

        ClientSimulator simulator = new ClientSimulator(args);
        simulator.initialize();
        simulator.runMain();
    }

    public void initialize() {
        initializeInit();
        initializeCache();
    }

    private void runMain() throws Exception {
        // Defaults: localhost, port 9564, 200 clients, 50 ms base response time and 50 distinct
        // requests.
        String host = m_argProps.getProperty("host", "localhost");
        int port = Integer.valueOf(m_argProps.getProperty("port", "9564"));

        int numClients = Integer.valueOf(m_argProps.getProperty("numClients", "200"));
        int msResponse = Integer.valueOf(m_argProps.getProperty("msResponse", "50"));
        int numRequests = Integer.valueOf(m_argProps.getProperty("numRequests", "50"));

        // Each Client connects in its constructor, so a failed connection throws out of this loop
        // and stops further clients, while those already started keep running.
        for (int i = 0; i < numClients; i++) {
            Thread client = new Thread(new Client(i, host, port, numRequests, msResponse));
            client.start();
        }
    }

    /**
     * One simulated connection; it owns its socket and streams and closes the socket when run ends
     * for any reason.
     */
    private class Client implements Runnable {

        DataOutputStream m_dOut = null;
        DataInputStream m_dIn = null;
        Socket m_socket = null;
        int m_numRequests;
        int m_msResponse;

        public Client(int id, String host, int port, int numRequests, int msResponse) throws Exception {
            m_numRequests = numRequests;
            m_msResponse = msResponse;
            try {
                m_socket = new Socket(host, port);
                m_dOut = new DataOutputStream(m_socket.getOutputStream());
                m_dIn = new DataInputStream(m_socket.getInputStream());
                DaemonGlobal.verbose("Started client thread: " + id);
            } catch (Exception e) {
                System.out.println("Unable to open socket to host: " + host + " at port: " + port);
                if (m_socket != null) {
                    m_socket.close();
                }
                throw e;
            }
        }

        @Override
        public void run() {
            try {
                m_dOut.write(s_init);
                // Handshake reply: one byte and then six keys are read and discarded, so records
                // are sent only after the whole reply has arrived.
                m_dIn.readByte();
                PropagationContextProcessor.readKey(m_dIn);
                PropagationContextProcessor.readKey(m_dIn);
                PropagationContextProcessor.readKey(m_dIn);
                PropagationContextProcessor.readKey(m_dIn);
                PropagationContextProcessor.readKey(m_dIn);
                PropagationContextProcessor.readKey(m_dIn);

                Random r = new Random();
                // The delay is drawn once per client from [low, high): for msResponse 50, low is
                // 25, high is 75 and sleepMs is 25 to 74. nextInt needs high - low above 0, so
                // msResponse 0 throws and ends the client.
                int low = (int) (m_msResponse * .5);
                int high = (int) (m_msResponse * 1.5);

                int seq = 0;
                long sleepMs = r.nextInt(high - low) + low;

                // Runs until a write, read or sleep throws, for example when the listener closes
                // the connection; the finally block then closes the socket.
                while (true) {
                    // Cycles through the cached entries; with 50 requests seq runs 0 to 49 and
                    // then back to 0.
                    if (seq == m_numRequests) {
                        seq = 0;
                    }

                    // send IN record
                    m_dOut.writeByte(1);
                    // write URL reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_inUrls.get(seq)[0]);
                    // Strings are framed as a two-byte length followed by their UTF-8 bytes; the
                    // cached strings stay far below the 32767-byte range of a signed short.
                    byte[] bytes = StringUtil.getUTF8Bytes((String) s_inUrls.get(seq)[1]);
                    short len = (short) bytes.length;
                    m_dOut.writeShort(len);
                    m_dOut.write(bytes);

                    // send UC record
                    m_dOut.writeByte(2);
                    // write URL reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_inUrls.get(seq)[0]);
                    // UC body: start time, a zero short, then one timestamp-derived key written
                    // twice.
                    long timestamp = System.currentTimeMillis();
                    m_dOut.writeLong(timestamp);
                    m_dOut.writeShort(0);
                    ObjectId id = ObjectId.getObjectId(String.valueOf(timestamp));
                    PropagationContextProcessor.writeKey(m_dOut, id);
                    PropagationContextProcessor.writeKey(m_dOut, id);

                    // send URLDeployment record
                    m_dOut.writeByte(4);
                    // write URL deployment reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_outDeployments.get(seq)[0]);
                    bytes = StringUtil.getUTF8Bytes((String) s_outDeployments.get(seq)[1]);
                    len = (short) bytes.length;
                    m_dOut.writeShort(len);
                    m_dOut.write(bytes);

                    // send OU record
                    m_dOut.writeByte(5);
                    // write URL deployment reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_outDeployments.get(seq)[0]);
                    // write URL reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_outUrls.get(seq)[0]);
                    bytes = StringUtil.getUTF8Bytes((String) s_outUrls.get(seq)[1]);
                    len = (short) bytes.length;
                    m_dOut.writeShort(len);
                    m_dOut.write(bytes);

                    // send OC record
                    m_dOut.writeByte(6);
                    // write URL reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_outUrls.get(seq)[0]);
                    timestamp = System.currentTimeMillis();
                    m_dOut.writeLong(timestamp);
                    id = ObjectId.getObjectId(String.valueOf(timestamp));
                    PropagationContextProcessor.writeKey(m_dOut, id);

                    // Wait for response
                    Thread.sleep(sleepMs);

                    // send OR record
                    m_dOut.writeByte(7);
                    // write URL reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_outUrls.get(seq)[0]);
                    timestamp = System.currentTimeMillis();
                    m_dOut.writeLong(timestamp);
                    m_dOut.writeByte(1); // no errors

                    // Wait for response
                    Thread.sleep(sleepMs);

                    // send IR record
                    m_dOut.writeByte(3);
                    // write URL reference
                    PropagationContextProcessor.writeKey(m_dOut, (ObjectId) s_inUrls.get(seq)[0]);
                    timestamp = System.currentTimeMillis();
                    m_dOut.writeLong(timestamp);
                    m_dOut.writeByte(1); // HTTP
                    m_dOut.writeInt(1); // Code OK

                    seq++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    m_socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void initializeCache() {
        int numRequests = Integer.valueOf(m_argProps.getProperty("numRequests", "50"));

        String string;
        Object id;

        for (int i = 0; i < numRequests; i++) {

            // IN traces
            string = "request100_" + i + ".php";
            id = ObjectId.getObjectId(string);
            s_inUrls.add(new Object[] { id, string });

            // OUT deployments
            string = "fakeHost100:" + i;
            id = ObjectId.getObjectId(string);
            s_outDeployments.add(new Object[] { id, string });

            // OUT URLs
            string = "http://" + string + "/callout100_" + i + ".jsp";
            id = ObjectId.getObjectId(string);
            s_outUrls.add(new Object[] { id, string });
        }
    }

    // form the init request byte array ahead a time
    private void initializeInit() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(baos);
            // 13 bytes in all: a zero type byte, the 8-byte magic value and the 4-byte int 1.
            dOut.writeByte(0);
            dOut.writeLong(INIT_MAGICNUMBER);
            dOut.writeInt(1);
            s_init = baos.toByteArray();
            DaemonGlobal.verbose("Init byte array formed. Length = " + s_init.length);
        } catch (IOException e) {
            DaemonGlobal.println("Failed to form init response byte array");
        }
    }

    /**
     * Stores -name=value arguments as properties and loads every other argument as a properties
     * file; a later argument overrides an earlier one for the same name. Returns true if at least
     * one file was read.
     */
    private boolean processArgs(String[] args, Properties argProps) {
        if (args != null && args.length > 0) {
            boolean readFile = false;

            for (String arg : args) {
                if (arg.startsWith("-")) {
                    int eqIndex = arg.indexOf('=');
                    // -verbose throws, -verbose=true stores verbose=true, and -=x throws because
                    // the name is empty.
                    if (eqIndex == -1) {
                        throw new IllegalArgumentException("Property argument " + arg + " does not contain an '='.");
                    } else {
                        String name = arg.substring(1, eqIndex);
                        if (name.length() == 0) {
                            throw new IllegalArgumentException("Property argument " + arg + " contains no property name.");
                        } else {
                            String value;
                            // An argument ending in '=' stores the empty string, e.g. -host= sets
                            // host to "".
                            if (eqIndex + 1 >= arg.length()) {
                                value = "";
                            } else {
                                value = arg.substring(eqIndex + 1);
                            }
                            argProps.put(name, value);
                        }
                    }
                } else {
                    readFile = true;
                    System.out.println("Reading property file: " + arg);
                    try (FileInputStream fstream = new FileInputStream(arg)) {
                        argProps.load(fstream);
                    } catch (IOException e) {
                        // The exception escapes the constructor, because processArgs is called
                        // outside its try block.
                        throw new IllegalArgumentException("Error reading property file " + arg + " given on command line : " + ObjectUtil.getMessageWithCause(e));
                    }
                }
            }
            return readFile;
        } else {
            return false;
        }
    }
}
