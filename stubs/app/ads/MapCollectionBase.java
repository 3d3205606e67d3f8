// Stand-in for support-v4's MapCollections, under the name the code uses: its entry, key and value
// sets are copies taken when asked for, not live views.
package app.ads;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
abstract class MapCollectionBase<K, V> {

    protected abstract int colGetSize();

    protected abstract Object colGetEntry(int index, int offset);

    protected abstract int colIndexOfKey(Object key);

    protected abstract int colIndexOfValue(Object value);

    protected abstract Map<K, V> colGetMap();

    protected abstract void colPut(K key, V value);

    protected abstract V colSetValue(int index, V value);

    protected abstract void colRemoveAt(int index);

    protected abstract void colClear();

    static <K, V> boolean containsAllOf(Map<K, V> map, Collection<?> collection) {
        for (Object o : collection) {
            if (!map.containsKey(o)) {
                return false;
            }
        }
        return true;
    }

    private Map<K, V> copy() {
        Map<K, V> copy = new LinkedHashMap<K, V>();
        for (int i = 0; i < colGetSize(); i++) {
            copy.put((K) colGetEntry(i, 0), (V) colGetEntry(i, 1));
        }
        return copy;
    }

    Set<Map.Entry<K, V>> getEntrySet() {
        return copy().entrySet();
    }

    Set<K> getKeySet() {
        // Removing from this key set leaves the map unchanged, unlike support-v4's key set, which
        // removes through colRemoveAt.
        return copy().keySet();
    }

    Collection<V> getValues() {
        return copy().values();
    }
}
