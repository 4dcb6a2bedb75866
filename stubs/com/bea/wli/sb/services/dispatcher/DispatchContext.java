/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.services.dispatcher;

import com.bea.wli.sb.transports.TransportSender;

public class DispatchContext {
    private final DispatchOptions m_options;

    private final TransportSender m_request;

    public DispatchContext(DispatchOptions options, TransportSender request) {
        m_options = options;
        m_request = request;
    }

    public DispatchOptions getOptions() {
        return m_options;
    }

    public TransportSender getRequest() {
        return m_request;
    }
}
