/*
 * Stand-in for the platform's local memory cache: holds at most maxItems entries, dropping the
 * least recently used, and forgets an entry timeout seconds after it was put.
 */
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalMemoryCache {
    private final long timeoutMillis;
    private final Map<String, Object[]> items;

    LocalMemoryCache(int maxItems, int timeoutSeconds) {
        this.timeoutMillis = timeoutSeconds * 1000L;
        this.items = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return size() > maxItems;
            }
        };
    }

    public synchronized Object get(String key) {
        Object[] item = items.get(key);
        if (item != null && System.currentTimeMillis() - (Long) item[1] >= timeoutMillis) {
            items.remove(key);
            return null;
        }
        return item == null ? null : item[0];
    }

    public synchronized void put(String key, Object value) {
        items.put(key, new Object[]{value, System.currentTimeMillis()});
    }
}
