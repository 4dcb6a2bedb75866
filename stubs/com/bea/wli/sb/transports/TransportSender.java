/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.transports;

import com.bea.wli.sb.sources.Source;

public class TransportSender {
    private final RequestMetaData m_metaData;

    private final Source m_payload;

    public TransportSender(RequestMetaData metaData, Source payload) {
        m_metaData = metaData;
        m_payload = payload;
    }

    public RequestMetaData getMetaData() {
        return m_metaData;
    }

    public Source getPayload() {
        return m_payload;
    }
}
