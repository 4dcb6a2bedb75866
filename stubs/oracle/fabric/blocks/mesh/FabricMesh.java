/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.fabric.blocks.mesh;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.fabric.composite.model.CompositeModel;

public class FabricMesh {
    private final Map<String, CompositeModel> m_composites = new ConcurrentHashMap<String, CompositeModel>();

    public CompositeModel getComposite(String compositeDN) {
        return m_composites.get(compositeDN);
    }

    public void putComposite(String compositeDN, CompositeModel composite) {
        m_composites.put(compositeDN, composite);
    }
}
