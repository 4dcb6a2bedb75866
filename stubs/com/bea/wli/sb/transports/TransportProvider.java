/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.transports;

public class TransportProvider {
    private final String m_id;

    public TransportProvider(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
