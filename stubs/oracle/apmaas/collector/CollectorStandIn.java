/*
 * Stand-in for the collector server the agent reports to, which is not rebuilt here: it takes the
 * records that the agent's sender sends, one line of text a record, prints each one and keeps
 * them for whoever started it.
 */
package oracle.apmaas.collector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectorStandIn {
    private final ServerSocket m_serverSocket;

    private final List<String> m_records = new CopyOnWriteArrayList<String>();

    public CollectorStandIn(int port) throws IOException {
        m_serverSocket = new ServerSocket(port);
    }

    public int getPort() {
        return m_serverSocket.getLocalPort();
    }

    public List<String> getRecords() {
        return m_records;
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket link = m_serverSocket.accept();
                    Thread reader = new Thread(() -> read(link), "collector link");
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException e) {
                // the server socket was closed
            }
        }, "collector");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(Socket link) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                m_records.add(line);
                System.out.println("collector: " + line);
            }
        } catch (IOException e) {
            System.out.println("collector: link ended: " + e.getMessage());
        }
    }

    public void stop() throws IOException {
        m_serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        CollectorStandIn collector = new CollectorStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9565);
        collector.start();
        System.out.println("collector: listening on port " + collector.getPort());
        Thread.currentThread().join();
    }
}
