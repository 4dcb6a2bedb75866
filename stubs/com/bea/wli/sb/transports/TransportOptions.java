/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.transports;

import java.util.HashMap;
import java.util.Map;

public class TransportOptions {
    private final Map<String, Object> m_options = new HashMap<String, Object>();

    private Map m_opaqueData;

    public Object get(String key) {
        return m_options.get(key);
    }

    public void put(String key, Object value) {
        m_options.put(key, value);
    }

    public void remove(String key) {
        m_options.remove(key);
    }

    public Map getOpaqueData() {
        return m_opaqueData;
    }

    public void setOpaqueData(Map opaqueData) {
        m_opaqueData = opaqueData;
    }
}
