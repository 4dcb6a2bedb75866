package oracle.apmaas.common.utility.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded map that drops its least recently used entry when full; safe for several threads.
 */
public class LruCache<K, V> {
    private final String m_name;

    private final Map<K, V> m_map;

    public LruCache(String name, final int capacity) {
        m_name = name;
        // Access order makes get count as a use. After each put the least recently used entry is
        // evicted once size exceeds capacity; with capacity 2, a third distinct key evicts one.
        m_map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return m_map.get(key);
    }

    public synchronized void put(K key, V value) {
        m_map.put(key, value);
    }

    @Override
    public String toString() {
        return m_name;
    }
}
