/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.fabric.common;

public interface NormalizedMessage {
}
