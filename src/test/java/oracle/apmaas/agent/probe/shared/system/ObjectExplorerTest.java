package oracle.apmaas.agent.probe.shared.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oracle.apmaas.agent.probe.shared.system.ObjectExplorer.EnumFieldKey;
import oracle.apmaas.agent.probe.shared.system.ObjectExplorer.EnumMethodKey;

public class ObjectExplorerTest {
    static class Base {
        private String name = "base";

        public String label = "public";

        private int count = 3;

        private String shout(String text) {
            return text.toUpperCase();
        }
    }

    static class Derived extends Base implements Runnable {
        private long size = 5L;

        private Integer hits = 41;

        private Boolean open = Boolean.TRUE;

        private boolean ready() {
            return true;
        }

        public void run() {
        }

        static Integer twice(Integer value) {
            return value * 2;
        }
    }

    @Test
    public void membersAndMethodsAreFoundUpTheHierarchyAndCached() {
        ObjectExplorer explorer = new ObjectExplorer(new Derived());
        assertEquals("base", explorer.getMemberString("name", null));
        assertEquals(Integer.valueOf(3), explorer.getMemberInt("count", null));
        assertEquals(Long.valueOf(5L), explorer.getMemberLong("size", null));
        assertEquals(Integer.valueOf(41), explorer.getMemberInt("hits", null));
        assertEquals(Boolean.TRUE, explorer.getMemberBoolean("open", null));
        assertNull(explorer.getMemberInt("size", null));
        assertNull(explorer.getMemberObject("name", "java.lang.Integer", null));
        assertTrue(explorer.verifyClassName(Base.class.getName()));
        assertTrue(explorer.verifyClassName("java.lang.Runnable"));
        assertFalse(explorer.verifyCurrentClassName(Base.class.getName()));

        assertEquals("HI", explorer.invokeMethodToString("shout", new Object[] { "hi" }, null, EnumMethodKey.dummy_method_test_key));
        // The key now holds shout, so another name under the same key still calls it.
        assertEquals("YO", new ObjectExplorer(new Base()).invokeMethodToString("other", new Object[] { "yo" }, null, EnumMethodKey.dummy_method_test_key));
        assertEquals(Boolean.TRUE, explorer.invokeMethodToBoolean("ready", null, null, null));
        assertEquals(Integer.valueOf(8), ObjectExplorer.invokeStaticMethod(Derived.class.getName(), "twice", new Object[] { 4 }, null).getObject());

        ObjectExplorer.insertFieldIntoCache(Base.class.getName(), "label", EnumFieldKey.dummy_field_test_key);
        assertEquals("public", new ObjectExplorer(new Derived()).getMemberString("ignored", EnumFieldKey.dummy_field_test_key));
        ObjectExplorer.insertFieldIntoCache(Base.class.getName(), "name", EnumFieldKey.dummy_field_test_key);
        assertEquals("base", new ObjectExplorer(new Derived()).getMemberString("ignored", EnumFieldKey.dummy_field_test_key));
    }

    @Test
    public void missesGiveNullInsteadOfFailing() {
        ObjectExplorer explorer = new ObjectExplorer(new Derived());
        assertNull(explorer.getMemberInt("missing", null));
        assertNull(explorer.getMemberObject("missing", null));
        assertNull(explorer.invokeMethodToString("missing", null, null, null));
        assertFalse(ObjectExplorer.isValid(ObjectExplorer.invokeStaticMethod("no.such.Type", "x", null, null)));
        assertFalse(ObjectExplorer.isValid(explorer.invokeMethod("missing", "no.such.Type", getClass().getClassLoader(), null, null, null)));
        ObjectExplorer empty = new ObjectExplorer(null);
        assertNull(empty.getMemberString("name", null));
        assertNull(empty.getClassName());
        assertFalse(ObjectExplorer.isValid(empty));
    }
}
