/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.transports;

public class TransportEndPoint {
    private final TransportProvider m_provider;

    public TransportEndPoint(TransportProvider provider) {
        m_provider = provider;
    }

    public TransportProvider getProvider() {
        return m_provider;
    }
}
