/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.fabric.composite.model;

import oracle.fabric.blocks.ImplementationType;

public class ComponentModel {
    private final ImplementationType m_implementationType;

    public ComponentModel(ImplementationType implementationType) {
        m_implementationType = implementationType;
    }

    public ImplementationType getImplementationType() {
        return m_implementationType;
    }
}
