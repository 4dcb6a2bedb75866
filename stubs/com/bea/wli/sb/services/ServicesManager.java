/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.services.metadata.ServiceMetadata;

public class ServicesManager {
    private static final ServicesManager s_instance = new ServicesManager();

    private final Map<Ref, ServiceMetadata> m_metadata = new ConcurrentHashMap<Ref, ServiceMetadata>();

    public static ServicesManager get() {
        return s_instance;
    }

    public ServiceMetadata getServiceMetadata(Ref ref) {
        return m_metadata.get(ref);
    }

    public void putServiceMetadata(Ref ref, ServiceMetadata metadata) {
        m_metadata.put(ref, metadata);
    }
}
