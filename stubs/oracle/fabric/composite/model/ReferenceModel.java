/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.fabric.composite.model;

import oracle.fabric.blocks.BindingType;

public class ReferenceModel {
    private final BindingType m_bindingType;

    public ReferenceModel(BindingType bindingType) {
        m_bindingType = bindingType;
    }

    public BindingType getImplementationType() {
        return m_bindingType;
    }
}
