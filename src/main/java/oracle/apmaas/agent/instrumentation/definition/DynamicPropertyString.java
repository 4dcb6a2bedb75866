package oracle.apmaas.agent.instrumentation.definition;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;

/**
 * A string property whose value is read again whenever the agent's property of that key changes.
 */
public class DynamicPropertyString {
    private static final Map<String, List<DynamicPropertyString>> s_byKey = new ConcurrentHashMap<String, List<DynamicPropertyString>>();

    public final String key;

    public volatile String value;

    /**
     * Every instance stays registered, and so reachable, for as long as this class is loaded.
     */
    public DynamicPropertyString(String key) {
        this.key = key;
        value = GlobalDefinitions.getProperty(key);
        // CopyOnWriteArrayList lets propertyChanged iterate while another thread registers a new
        // property of the same key.
        s_byKey.computeIfAbsent(key, k -> new CopyOnWriteArrayList<DynamicPropertyString>()).add(this);
    }

    public void updatedProperty(String name) {
        // Read through GlobalDefinitions, so the value is the one the notifying thread's context
        // sees.
        value = GlobalDefinitions.getProperty(name);
    }

    /**
     * Tells every dynamic property of the key that its value has changed.
     */
    public static void propertyChanged(String key) {
        List<DynamicPropertyString> properties = s_byKey.get(key);
        // A key that no dynamic property was made for has no list, and nothing happens.
        if (properties != null) {
            for (DynamicPropertyString property : properties) {
                property.updatedProperty(key);
            }
        }
    }
}
