/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.fabric.blocks;

public class ImplementationType {
    private final String m_name;

    public ImplementationType(String name) {
        m_name = name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
