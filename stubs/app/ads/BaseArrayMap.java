// Stand-in for support-v4's SimpleArrayMap, under the name the code uses: keys and values lie side
// by side in one array and are found by a linear search.
package app.ads;

import java.util.Arrays;

@SuppressWarnings("unchecked")
public class BaseArrayMap<K, V> {

    Object[] array = new Object[0];
    int size;

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    int indexOfKey(Object key) {
        return indexOf(key, 0);
    }

    int indexOfValue(Object value) {
        return indexOf(value, 1);
    }

    /**
     * Pair i sits at array[2i] (key) and array[2i+1] (value). SimpleArrayMap instead keeps a
     * separate array of key hashes and binary-searches it.
     */
    private int indexOf(Object o, int offset) {
        for (int i = 0; i < size; i++) {
            Object e = array[(i << 1) + offset];
            if (o == null ? e == null : o.equals(e)) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public V get(Object key) {
        int i = indexOfKey(key);
        return i >= 0 ? (V) array[(i << 1) + 1] : null;
    }

    public void ensureCapacity(int minimumCapacity) {
        if (array.length < minimumCapacity << 1) {
            array = Arrays.copyOf(array, minimumCapacity << 1);
        }
    }

    public V put(K key, V value) {
        int i = indexOfKey(key);
        if (i >= 0) {
            return setValue(i, value);
        }
        ensureCapacity(Math.max(size + 1, size << 1));
        array[size << 1] = key;
        array[(size << 1) + 1] = value;
        size++;
        return null;
    }

    V setValue(int index, V value) {
        V old = (V) array[(index << 1) + 1];
        array[(index << 1) + 1] = value;
        return old;
    }

    /**
     * This stub never shrinks the array after a removal, unlike SimpleArrayMap, which reallocates
     * when the size falls well below capacity.
     */
    V removeAt(int index) {
        V old = (V) array[(index << 1) + 1];
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public V remove(Object key) {
        int i = indexOfKey(key);
        return i >= 0 ? removeAt(i) : null;
    }

    public void clear() {
        array = new Object[0];
        size = 0;
    }
}
