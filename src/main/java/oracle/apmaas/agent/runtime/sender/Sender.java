/*
 * Holds one socket to the collector, opened by the first send and reopened by the send after a
 * failure. Every method is synchronized on the sender, so batches from the metric and sampling
 * processors are written whole and never interleave. A write error closes the link and drops the
 * rest of that batch. Only the host and port of the collector URL are used.
 */
package oracle.apmaas.agent.runtime.sender;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;

/**
 * Hands records to the collector over one link, one line of text a record.
 */
public class Sender {
    private static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.COMMON_HANDLER);

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private final String m_collectorUrl;

    private Socket m_socket;

    private Writer m_writer;

    public Sender(String collectorUrl) {
        m_collectorUrl = collectorUrl;
    }

    /**
     * Opens the link to the collector; false when the collector cannot be reached.
     */
    public synchronized boolean open() {
        try {
            URI uri = URI.create(m_collectorUrl);
            Socket socket = new Socket();
            // A URL without a port gives -1 and one without a host gives null; InetSocketAddress
            // rejects either with IllegalArgumentException, caught below like a malformed URL.
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), CONNECT_TIMEOUT_MILLIS);
            // Fields are set only once connect succeeds, so a failed open leaves the sender closed
            // and the next send tries again.
            m_socket = socket;
            m_writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            LOGGER.log(Level.WARNING, "The collector at " + m_collectorUrl + " cannot be reached: " + e);
            return false;
        }
    }

    public synchronized void send(List<String> records) {
        // Opens on demand; when the collector cannot be reached, the batch is dropped and the
        // caller sees no error.
        if (m_writer == null && !open()) {
            return;
        }
        try {
            for (String record : records) {
                // Newlines inside a record become spaces, so each record stays one line.
                m_writer.write(record.replace('\n', ' ') + "\n");
            }
            m_writer.flush();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Records could not be sent to the collector: " + e);
            // Closing resets the writer to null, so the next send reconnects.
            shutdown();
        }
    }

    public synchronized void shutdown() {
        try {
            if (m_socket != null) {
                m_socket.close();
            }
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "Closing the collector link failed", e);
        }
        // Cleared even when close failed, so a broken socket is never reused.
        m_socket = null;
        m_writer = null;
    }
}
