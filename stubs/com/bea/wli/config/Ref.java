/*
 * Stand-in for the service-bus host (com.bea.wli), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package com.bea.wli.config;

public final class Ref {
    private final String m_fullName;

    public Ref(String fullName) {
        m_fullName = fullName;
    }

    public String getFullName() {
        return m_fullName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ref && m_fullName.equals(((Ref) other).m_fullName);
    }

    @Override
    public int hashCode() {
        return m_fullName.hashCode();
    }
}
