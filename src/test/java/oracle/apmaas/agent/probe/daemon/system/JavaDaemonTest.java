package oracle.apmaas.agent.probe.daemon.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.apmaas.agent.runtime.handler.PropagationContextProcessor;
import oracle.apmaas.collector.CollectorStandIn;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import oracle.apmaas.common.utility.StringUtil;

/**
 * Drives the daemon over a loopback socket with hand-written records and reads what reached the
 * collector.
 */
public class JavaDaemonTest {
    /**
     * Handshake value the daemon accepts; a client that sends another value, such as 42 below, has
     * its connection closed.
     */
    private static final long MAGIC = 0x59E3908FF42A2517L;

    /**
     * Shared by both tests and started once; it receives everything the daemon reports.
     */
    private static CollectorStandIn s_collector;

    /**
     * Port chosen at start-up for the daemon to listen on.
     */
    private static int s_port;

    @BeforeClass
    public static void startDaemon() throws Exception {
        s_collector = new CollectorStandIn(0);
        s_collector.start();
        // Set before the daemon is built so that it reports to this collector.
        System.setProperty("oracle.apmaas.agent.collector.url", "http://localhost:" + s_collector.getPort());
        // Binding a server socket to port 0 and closing it at once yields a port number that is
        // free at that moment for the daemon to take.
        try (ServerSocket free = new ServerSocket(0)) {
            s_port = free.getLocalPort();
        }
        JavaDaemon daemon = new JavaDaemon(new String[] { "-oracle.apmaas.agent.daemon.port=" + s_port, "-oracle.apmaas.agent.daemon.name=test" });
        // initialize must succeed before runMain, and runMain then keeps serving connections,
        // hence its own thread.
        assertTrue(daemon.initialize());
        Thread server = new Thread(daemon::runMain);
        // A daemon thread does not keep the JVM alive after the tests end.
        server.setDaemon(true);
        server.start();
    }

    @AfterClass
    public static void stopCollector() throws Exception {
        s_collector.stop();
    }

    private static Socket connect() throws Exception {
        // The daemon thread may not be listening yet, so refused connections are retried every 100
        // ms; the attempt with i equal to 50, about five seconds in, rethrows the failure.
        for (int i = 0; ; i++) {
            try {
                return new Socket("localhost", s_port);
            } catch (java.net.ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static void writeText(DataOutputStream out, String text) throws Exception {
        // The prefix counts UTF-8 bytes, not characters, and writeShort keeps only the low 16
        // bits, so texts must stay under 65536 bytes.
        byte[] bytes = StringUtil.getUTF8Bytes(text);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    /**
     * Sends what is written so far on its own, so that the daemon reads the rest of the record later.
     */
    private static void split(DataOutputStream out) throws Exception {
        out.flush();
        // Without the pause, both writes could reach the daemon in a single read.
        Thread.sleep(100);
    }

    private static List<String> awaitRecords(String text, int count) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds. Once at least count matching records
        // exist, it returns every record containing the text; otherwise it fails, listing all
        // records received.
        for (int i = 0; i < 100; i++) {
            List<String> found = s_collector.getRecords().stream().filter(r -> r.contains(text)).collect(Collectors.toList());
            if (found.size() >= count) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no record with " + text + " in " + s_collector.getRecords());
    }

    @Test
    public void reportsAFlowThroughTheAgent() throws Exception {
        ObjectId in = ObjectId.getObjectId("in.php"), renamed = ObjectId.getObjectId("renamed.php"), late = ObjectId.getObjectId("late.php");
        ObjectId deployment = ObjectId.getObjectId("db:5432"), out = ObjectId.getObjectId("http://db:5432/q");
        try (Socket socket = connect()) {
            DataOutputStream o = new DataOutputStream(socket.getOutputStream());
            DataInputStream i = new DataInputStream(socket.getInputStream());
            // Handshake: byte 0, the magic value and the int 1. The daemon answers byte 0 and then
            // six keys, which are read only to keep the stream in step.
            o.writeByte(0);
            o.writeLong(MAGIC);
            o.writeInt(1);
            assertEquals(0, i.readByte());
            for (int k = 0; k < 6; k++) {
                PropagationContextProcessor.readKey(i);
            }
            // Record type 1 names key in. The 6-byte length is sent before the text, and the text
            // is split as in. and php across two flushes.
            o.writeByte(1);
            PropagationContextProcessor.writeKey(o, in);
            o.writeShort(6);
            o.writeBytes("in.");
            split(o);
            o.writeBytes("php");
            // Record type 2 starts the flow for key in at time 1000. It is followed by a zero
            // short and 40 zero bytes, sent as a 10-byte and a 30-byte piece.
            o.writeByte(2);
            PropagationContextProcessor.writeKey(o, in);
            o.writeLong(1000);
            o.writeShort(0);
            o.write(new byte[10]);
            split(o);
            o.write(new byte[30]);
            // This type 8 record arrives after the start, yet the collector later shows the
            // inbound call as name=renamed.php.
            o.writeByte(8);
            PropagationContextProcessor.writeKey(o, renamed);
            writeText(o, "renamed.php");
            // Types 4 and 5 declare the deployment db:5432 and an outbound key tied to it; the
            // outbound record later reports target=db:5432.
            o.writeByte(4);
            PropagationContextProcessor.writeKey(o, deployment);
            writeText(o, "db:5432");
            o.writeByte(5);
            PropagationContextProcessor.writeKey(o, deployment);
            PropagationContextProcessor.writeKey(o, out);
            writeText(o, "http://db:5432/q");
            // Type 6 starts the outbound call at 1010. Type 9 attaches an error text and an
            // exception name, and type 7 ends the call at 1030, giving durationMs=20 and
            // fault=true.
            o.writeByte(6);
            PropagationContextProcessor.writeKey(o, out);
            o.writeLong(1010);
            o.write(new byte[5]);
            split(o);
            o.write(new byte[15]);
            o.writeByte(9);
            writeText(o, "connection refused");
            writeText(o, "IOException");
            o.writeByte(7);
            PropagationContextProcessor.writeKey(o, out);
            o.writeLong(1030);
            o.writeByte(0);
            // This rename comes after the outbound call ended, and the assertion below expects
            // late.php in no record.
            o.writeByte(8);
            PropagationContextProcessor.writeKey(o, late);
            writeText(o, "late.php");
            // Type 3 ends the inbound call at 1100, so durationMs is 1100 minus 1000, that is 100.
            // The trailing byte 1 and int 30 yield the Compilation Time record with start=1000 and
            // durationMs=30.
            o.writeByte(3);
            PropagationContextProcessor.writeKey(o, in);
            o.writeLong(1100);
            o.writeByte(1);
            o.writeInt(30);
            o.flush();

            String inbound = awaitRecords("Inbound HTTP name=renamed.php", 1).get(0);
            assertTrue(inbound, inbound.contains("start=1000 durationMs=100 fault=false"));
            String outbound = awaitRecords("name=http://db:5432/q", 1).get(0);
            assertTrue(outbound, outbound.contains("caller=" + renamed + " start=1010 durationMs=20 fault=true error=connection refused exception=IOException"));
            assertTrue(outbound, outbound.contains("target=db:5432"));
            String compilation = awaitRecords("name=Compilation Time", 1).get(0);
            assertTrue(compilation, compilation.contains("start=1000 durationMs=30"));
            assertFalse(s_collector.getRecords().toString().contains("late.php"));
        }

        // A client that does not know the handshake loses its connection; the daemon serves on.
        try (Socket stranger = connect()) {
            DataOutputStream o = new DataOutputStream(stranger.getOutputStream());
            o.writeByte(0);
            o.writeLong(42);
            o.writeInt(1);
            // read returns -1 because the daemon closed the connection without sending a reply.
            assertEquals(-1, stranger.getInputStream().read());
        }
        try (Socket again = connect()) {
            DataOutputStream o = new DataOutputStream(again.getOutputStream());
            o.writeByte(0);
            o.writeLong(MAGIC);
            o.writeInt(1);
            assertEquals(0, new DataInputStream(again.getInputStream()).readByte());
        }

        // The metric lines are awaited after shutting the agent instance down; each one sums the
        // single call traced above.
        DaemonAgentInstance.s_agentInstance.shutdown();
        String metric = awaitRecords("metric Inbound HTTP renamed.php", 1).get(0);
        assertTrue(metric, metric.contains("count=1 totalMs=100 maxMs=100 faults=0"));
        awaitRecords("metric Outbound HTTP_CLIENT http://db:5432/q count=1 totalMs=20 maxMs=20 faults=1", 1);
    }

    @Test
    public void argumentsComeFromNameValuePairsAndPropertyFiles() throws Exception {
        File file = File.createTempFile("daemon", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("oracle.apmaas.agent.daemon.name=fromFile\noracle.apmaas.agent.daemon.type=php\n");
        }
        // A later name=value argument overrides the same key from a property file given earlier,
        // while keys found only in the file, such as type, still apply.
        JavaDaemon daemon = new JavaDaemon(new String[] { file.getPath(), "-oracle.apmaas.agent.daemon.name=fromArg" });
        assertEquals("fromArg", daemon.getName());
        assertEquals("php", daemon.getType());
        // With no arguments the name falls back to PHP-Aggregator.
        assertEquals("PHP-Aggregator", new JavaDaemon(new String[0]).getName());
        // An argument with no equals sign, an empty key, or a path to no file is rejected by both
        // constructors, and each message names the offending argument.
        for (String bad : new String[] { "-noEquals", "-=value", "/no/such/file" }) {
            try {
                new JavaDaemon(new String[] { bad });
                throw new AssertionError(bad + " was taken");
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(bad));
            }
            try {
                new ClientSimulator(new String[] { bad });
                throw new AssertionError(bad + " was taken by the simulator");
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(bad));
            }
        }
    }
}
