package util.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map view over SimpleArrayMap's interleaved key/value array. The entry, key and value views are
 * created once and reused.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    MapCollections<K, V> collections;

    public Set<Map.Entry<K, V>> entrySet() {
        MapCollections<K, V> collection = getCollections();
        if (collection.entrySet == null) {
            collection.entrySet = collection.new EntrySet();
        }
        return collection.entrySet;
    }

    public Set<K> keySet() {
        MapCollections<K, V> collection = getCollections();
        if (collection.keySet == null) {
            collection.keySet = collection.new KeySet();
        }
        return collection.keySet;
    }

    public Collection<V> values() {
        MapCollections<K, V> collection = getCollections();
        if (collection.values == null) {
            collection.values = collection.new ValuesCollection();
        }
        return collection.values;
    }

    private MapCollections<K, V> getCollections() {
        if (this.collections == null) {
            // The views read the live arrays, so they reflect later changes to the map.
            this.collections = new MapCollections<K, V>() {
                protected int colIndexOfKey(Object key) {
                    return ArrayMap.this.indexOfKey(key);
                }

                protected Object colGetEntry(int index, int offset) {
                    // Key at 2*index and value at 2*index+1, with offset 0 for the key and 1 for
                    // the value. Index 3 gives key 6 and value 7.
                    return ArrayMap.this.array[(index << 1) + offset];
                }
            };
        }
        return this.collections;
    }

    public boolean removeAll(Collection<?> collection) {
        return MapCollections.removeAllHelper(this, collection);
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        int osize = this.size;
        // Grows once for the worst case of no shared keys, so the loop does not reallocate
        // repeatedly. Duplicate keys just overwrite.
        ensureCapacity(map.size() + osize);
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
