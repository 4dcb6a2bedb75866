/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.sources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Source {
    private final byte[] m_bytes;

    public Source(byte[] bytes) {
        m_bytes = bytes;
    }

    public InputStream getInputStream(Object transformOptions) {
        return new ByteArrayInputStream(m_bytes);
    }
}
