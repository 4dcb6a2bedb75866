/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.services.metadata;

import com.bea.wli.sb.context.BindingInfo;

public class ServiceMetadata {
    final BindingInfo[] m_bindingInfo;

    public ServiceMetadata(BindingInfo... bindingInfo) {
        m_bindingInfo = bindingInfo;
    }

    public BindingInfo[] getBindingInfo() {
        return m_bindingInfo;
    }
}
