/*
 * Checks that the JAX-RS invocation record is kept per thread. It is created in Inbound mode on
 * first request and replaced after removal. A separate cached slot holds a record independently of
 * the per-thread one.
 */
package oracle.apmaas.agent.probe.jaxrs.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oracle.apmaas.agent.instrumentation.handlers.ProcessingMode;

public class JaxrsInvocationInfoMgrTest {
    @Test
    public void theInvocationLivesOnItsThreadUntilRemoved() throws Exception {
        assertFalse(JaxrsInvocationInfoMgr.invocationInfoExists());
        JaxrsInvocationInfo info = JaxrsInvocationInfoMgr.getOrCreateInvocationInfo();
        assertSame(ProcessingMode.Inbound, info.processingMode);
        assertSame(info, JaxrsInvocationInfoMgr.getOrCreateInvocationInfo());
        assertSame(info, JaxrsInvocationInfoMgr.getInvocationInfo());

        JaxrsInvocationInfo[] other = new JaxrsInvocationInfo[1];
        Thread thread = new Thread(() -> other[0] = JaxrsInvocationInfoMgr.getOrCreateInvocationInfo());
        thread.start();
        thread.join();
        // Another thread gets its own record, not this thread's.
        assertNotSame(info, other[0]);

        JaxrsInvocationInfoMgr.removeInvocationInfo();
        assertFalse(JaxrsInvocationInfoMgr.invocationInfoExists());
        assertNotSame(info, JaxrsInvocationInfoMgr.getOrCreateInvocationInfo());
        JaxrsInvocationInfoMgr.removeInvocationInfo();

        // Storing in the cached slot returns the stored record, and clearing that slot does not
        // recreate the per-thread one.
        assertSame(info, JaxrsInvocationInfoMgr.putCachedInvocationInfo(info));
        assertSame(info, JaxrsInvocationInfoMgr.getCachedInvocationInfo());
        JaxrsInvocationInfoMgr.clearCachedInvocationInfo();
        assertNull(JaxrsInvocationInfoMgr.getCachedInvocationInfo());
        assertTrue(!JaxrsInvocationInfoMgr.invocationInfoExists());
    }
}
