/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.service;

import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportEndPoint;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportProvider;

public class Service {
    /**
     * The configuration of a service, reached by reflection.
     */
    public static class Configuration {
        private final EndPointConfiguration m_endpointConfig;

        Configuration(EndPointConfiguration endpointConfig) {
            m_endpointConfig = endpointConfig;
        }

        public EndPointConfiguration getEndpointConfig() {
            return m_endpointConfig;
        }
    }

    private final String m_providerId;

    private final BindingInfo m_requestBindingInfo;

    public Service(String providerId, BindingInfo requestBindingInfo) {
        m_providerId = providerId;
        m_requestBindingInfo = requestBindingInfo;
    }

    public TransportEndPoint getTransportEndPoint() throws TransportException {
        return new TransportEndPoint(new TransportProvider(m_providerId));
    }

    public BindingInfo getRequestBindingInfo() {
        return m_requestBindingInfo;
    }

    public Configuration getConfiguration() {
        return new Configuration(new EndPointConfiguration(m_providerId));
    }
}
