/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.services.dispatcher.callback;

import java.util.HashMap;
import java.util.Map;

public class CallbackOptions {
    private final Map m_options = new HashMap();

    public Map getOptions() {
        return m_options;
    }
}
