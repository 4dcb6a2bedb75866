/*
 * Holds normalized SQL, keyed by an Integer sql id, in an LruCache named "normalizedSql" with room
 * for DEFAULT_CAPACITY entries. A miss returns whatever the LruCache returns for an absent key.
 */
package oracle.apmaas.agent.probe.jdbc.cache;

import oracle.apmaas.agent.probe.jdbc.system.IJdbcCache;
import oracle.apmaas.common.utility.cache.LruCache;

/**
 * Normalized SQL by sql id, bounded like the agent's other caches.
 */
public class CacheHolder implements IJdbcCache {
    /**
     * The bound passed to the LruCache for this holder.
     */
    private static final int DEFAULT_CAPACITY = 1000;

    private final LruCache<Integer, Object> m_normalizedSql = new LruCache<Integer, Object>("normalizedSql", DEFAULT_CAPACITY);

    public Object getNormalizedSql(Integer sqlId) {
        return m_normalizedSql.get(sqlId);
    }

    public void cacheNormalizedSql(Integer sqlId, Object normalizedSql) {
        m_normalizedSql.put(sqlId, normalizedSql);
    }
}
