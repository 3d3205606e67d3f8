/*
 * Adds the java.util.Map interface on top of BaseArrayMap. A single ArrayMapView is created lazily
 * on the first call to entrySet, keySet or values, and all three reuse it afterwards.
 */
package app.ads;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayBackedMap<K, V> extends BaseArrayMap<K, V> implements Map<K, V> {
    MapCollectionBase<K, V> collections;

    private MapCollectionBase<K, V> getCollections() {
        if (collections == null) {
            collections = new ArrayMapView(this);
        }
        return collections;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Reserves room for size plus every incoming entry, a count reached only if no incoming
        // key is already present, before any put runs.
        ensureCapacity(size + map.size());
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public boolean containsAll(Collection<?> c) {
        return MapCollectionBase.containsAllOf(this, c);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return getCollections().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollections().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollections().getValues();
    }
}
