/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.context;

import com.bea.wli.sb.services.metadata.ServiceMetadata;

public class ContextUtils {
    public static BindingInfo[] getBindingInfo(ServiceMetadata metadata) {
        return metadata.getBindingInfo();
    }
}
