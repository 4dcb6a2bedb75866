/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.transports;

public class EndPointConfiguration {
    private final String m_providerId;

    public EndPointConfiguration(String providerId) {
        m_providerId = providerId;
    }

    public String getProviderId() {
        return m_providerId;
    }
}
