/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.integration.platform.kernel;

import oracle.fabric.blocks.mesh.FabricMesh;

public class FabricMeshUtils {
    private static final FabricMesh s_mesh = new FabricMesh();

    public static FabricMesh getFabricMesh() {
        return s_mesh;
    }
}
