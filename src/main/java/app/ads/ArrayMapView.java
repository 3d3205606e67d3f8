/*
 * Adapts ArrayBackedMap to the MapCollectionBase hooks, forwarding size, lookups, put, setValue,
 * removal and clear straight to the map.
 */
package app.ads;

import java.util.Map;

class ArrayMapView extends MapCollectionBase {
	final ArrayBackedMap map;

	ArrayMapView(ArrayBackedMap map) {
		super();
		this.map = map;
	}

	@Override
	protected int colGetSize() {
		return map.size;
	}

	@Override
	protected Object colGetEntry(int index, int offset) {
		// Each entry takes two consecutive slots of map.array, and offset picks one of them: index
		// 3 with offset 1 reads array[7].
		return map.array[(index << 1) + offset];
	}

	@Override
	protected int colIndexOfKey(Object key) {
		return map.indexOfKey(key);
	}

	@Override
	protected int colIndexOfValue(Object value) {
		return map.indexOfValue(value);
	}

	@Override
	protected Map colGetMap() {
		return map;
	}

	@Override
	protected void colPut(Object key, Object value) {
		map.put(key, value);
	}

	@Override
	protected Object colSetValue(int index, Object value) {
		return map.setValue(index, value);
	}

	@Override
	protected void colRemoveAt(int index) {
		map.removeAt(index);
	}

	@Override
	protected void colClear() {
		map.clear();
	}
}
