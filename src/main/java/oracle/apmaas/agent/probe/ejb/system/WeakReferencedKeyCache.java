/*
 * Map whose entries vanish once their key is otherwise unreachable; each read and write locks it,
 * as WeakHashMap is unsynchronized.
 */
package oracle.apmaas.agent.probe.ejb.system;

import java.util.WeakHashMap;

public class WeakReferencedKeyCache {
	private final WeakHashMap<Object, Object> _cache = new WeakHashMap<Object, Object>();
	
	public Object readFromCache(Object key) {
		synchronized (_cache) {
			return _cache.get(key);
		}		
	}
	
	public Object storeInCache(Object key, Object value) {
		synchronized (_cache) {
			return _cache.put(key, value);
		}
	}
}
