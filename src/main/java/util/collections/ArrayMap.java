/*
 * Extends the androidx ArrayMap with a putAll that reserves room for both maps in one step, then
 * puts entries one by one.
 */
package util.collections;

import java.util.Map;

public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> implements Map<K, V> {
    public void putAll(Map<? extends K, ? extends V> map) {
        int osize = this.size();
        ensureCapacity(map.size() + osize);
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
