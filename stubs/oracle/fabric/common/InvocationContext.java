/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.fabric.common;

public class InvocationContext {
    /**
     * The wire a message travels: from its source to its target.
     */
    public static class Wire {
        private final String m_sourceURI;

        private final String m_targetURI;

        public Wire(String sourceURI, String targetURI) {
            m_sourceURI = sourceURI;
            m_targetURI = targetURI;
        }

        public String getSourceURI() {
            return m_sourceURI;
        }

        public String getTargetURI() {
            return m_targetURI;
        }
    }
}
