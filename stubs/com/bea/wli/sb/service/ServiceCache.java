/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bea.wli.config.Ref;

public class ServiceCache {
    private static final ServiceCache s_instance = new ServiceCache();

    private static final Map<Ref, Service> s_services = new ConcurrentHashMap<Ref, Service>();

    public static ServiceCache getInstance() {
        return s_instance;
    }

    public static Service get(Ref ref) {
        return s_services.get(ref);
    }

    public static void put(Ref ref, Service service) {
        s_services.put(ref, service);
    }
}
