/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.sb.context;

public class BindingInfo {
    public enum Type {
        SOAP, ABSTRACT_SOAP, ABSTRACT_XML, MIXED, MESSAGING, BINARY
    }

    private final Type m_type;

    public BindingInfo(Type type) {
        m_type = type;
    }

    public Type getType() {
        return m_type;
    }
}
