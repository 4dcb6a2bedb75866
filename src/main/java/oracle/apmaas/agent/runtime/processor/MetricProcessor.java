/*
 * Accumulates one four-slot counter array per key of mode, genre and name as operations end. flush
 * turns each array into a text record, hands the batch to the sender and empties the map. record
 * and the snapshot in flush hold the same lock, so each operation lands wholly before or after a
 * flush. Sending happens outside the lock, so a slow collector does not hold up recording.
 */
package oracle.apmaas.agent.runtime.processor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.runtime.sender.Sender;

/**
 * Aggregates finished operations per operation: count, total and maximum response time, faults.
 */
public class MetricProcessor {
    /**
     * Slot indexes into each counter array.
     */
    private static final int COUNT = 0, TOTAL = 1, MAX = 2, FAULTS = 3;

    private final Sender m_sender;

    /**
     * A linked map, so records come out in the order their keys were first seen.
     */
    private final Map<String, long[]> m_metrics = new LinkedHashMap<String, long[]>();

    public MetricProcessor(Sender sender) {
        m_sender = sender;
    }

    public synchronized void record(InvocationInfo info) {
        String key = info.processingMode + " " + info.operationGenre + " " + info.operationName;
        long[] metric = m_metrics.computeIfAbsent(key, k -> new long[4]);
        // For example, start 100 and end 130 add 30 to the total, and raise the maximum to 30 if
        // it was lower.
        long responseTime = info.endTime - info.startTime;
        metric[COUNT]++;
        metric[TOTAL] += responseTime;
        metric[MAX] = Math.max(metric[MAX], responseTime);
        if (info.isFault) {
            metric[FAULTS]++;
        }
    }

    /**
     * Hands what has been aggregated to the sender and starts anew.
     */
    public void flush() {
        List<String> records = new ArrayList<String>();
        synchronized (this) {
            for (Map.Entry<String, long[]> entry : m_metrics.entrySet()) {
                long[] metric = entry.getValue();
                records.add("metric " + entry.getKey() + " count=" + metric[COUNT] + " totalMs=" + metric[TOTAL] + " maxMs=" + metric[MAX]
                    + " faults=" + metric[FAULTS]);
            }
            m_metrics.clear();
        }
        // An empty interval sends nothing, so the sender is not asked to open a link for it.
        if (!records.isEmpty()) {
            m_sender.send(records);
        }
    }

    public void shutdown() {
        flush();
    }
}
