/*
 * Checks the EJB probe's reflection helpers against a small local type tree. It also checks the
 * ordering of Method objects, the per-thread context slots and a key-based cache.
 */
package oracle.apmaas.agent.probe.ejb.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public class EjbSystemTest {
    /**
     * Remote, Stop and Business form a chain of subinterfaces; Bean implements Business and the
     * unrelated Other.
     */
    interface Remote {
    }

    interface Stop extends Remote {
    }

    interface Business extends Stop {
    }

    interface Other {
    }

    static class Bean implements Other, Business {
    }

    static abstract class Methods {
        abstract void a();

        abstract void b(int x);

        abstract void b(String x);

        abstract void b(int x, int y);
    }

    @Test
    public void remoteInterfacesMatchBySubtypeAndName() {
        // Bean's match for Remote is Business, which reaches Remote through Stop. Asking for
        // Business itself yields null, so an interface equal to the requested type is not
        // returned.
        assertSame(Business.class, JavaUtils.getMatchRemoteInterface(Bean.class, Remote.class));
        assertNull(JavaUtils.getMatchRemoteInterface(Bean.class, Business.class));
        assertSame(Business.class, JavaUtils.getMatchRemoteInterface(Bean.class, Remote.class.getName(), null));
        // With Stop in the stop list, the search does not pass through Stop to Remote, so nothing
        // matches. Even so, isImplInterface still reports Business as implementing Stop itself.
        assertNull(JavaUtils.getMatchRemoteInterface(Bean.class, Remote.class.getName(), Collections.singletonList(Stop.class.getName())));
        assertTrue(JavaUtils.isImplInterface(Business.class, Stop.class.getName(), Collections.singletonList(Stop.class.getName())));
        assertTrue(JavaUtils.is(new Bean(), Other.class.getName()));
        assertFalse(JavaUtils.is(new Bean(), "no.such.Type"));
        // A null object is reported as no instance of any type.
        assertFalse(JavaUtils.is(null, Other.class));
    }

    @Test
    public void methodsSortByNameThenParameters() throws Exception {
        Method a = Methods.class.getDeclaredMethod("a");
        Method bInt = Methods.class.getDeclaredMethod("b", int.class);
        Method bString = Methods.class.getDeclaredMethod("b", String.class);
        Method bTwo = Methods.class.getDeclaredMethod("b", int.class, int.class);
        // The expected order puts null first, then sorts by name. Within name b, the
        // single-parameter overloads come before the two-parameter one.
        Method[] methods = { bTwo, null, bString, a, bInt };
        Arrays.sort(methods, new JavaUtils.JavaMethodComparator());
        assertEquals(Arrays.asList(null, a, bInt, bString, bTwo), Arrays.asList(methods));
        // Two distinct Method objects with the same signature compare as 0.
        assertEquals(0, new JavaUtils.JavaMethodComparator().compare(bInt, Methods.class.getDeclaredMethod("b", int.class)));
    }

    @Test
    public void contextSlotsAreReadOnceAndTheCacheHoldsByKey() {
        InvocationInfo info = new InvocationInfo("EJB");
        // Each getter returns the stored value once and clears the slot, so the second read is
        // null.
        EJBActionContext.setClusterStubTL(info);
        assertSame(info, EJBActionContext.getClusterStubTL());
        assertNull(EJBActionContext.getClusterStubTL());
        EJBActionContext.setLoggingMarkTL(Boolean.TRUE);
        assertEquals(Boolean.TRUE, EJBActionContext.getLoggingMarkTL());
        assertNull(EJBActionContext.getLoggingMarkTL());
        EJBActionContext.setSessionBean3xBusinessIntf(Business.class);
        assertSame(Business.class, EJBActionContext.getSessionBean3xBusinessIntf());
        assertNull(EJBActionContext.getSessionBean3xBusinessIntf());

        WeakReferencedKeyCache cache = new WeakReferencedKeyCache();
        Object key = new Object();
        // storeInCache returns the value it replaced, or null for a new key; an unknown key reads
        // as null.
        assertNull(cache.storeInCache(key, "v1"));
        assertEquals("v1", cache.storeInCache(key, "v2"));
        assertEquals("v2", cache.readFromCache(key));
        assertNull(cache.readFromCache(new Object()));
    }
}
