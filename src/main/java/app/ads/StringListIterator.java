/*
 * Read-only ListIterator over the list field of a StringList, starting at a given index. Movement
 * and index queries go to the wrapped list's own iterator, while add, set and remove all throw
 * UnsupportedOperationException.
 */
package app.ads;

import java.util.ListIterator;

class StringListIterator implements ListIterator {
	final StringList stringList;
	ListIterator<String> iterator;
	final int startIndex;
	
	StringListIterator(StringList stringList, int startIndex) {
		this.stringList = stringList;
		this.startIndex = startIndex;
		// The start index follows List.listIterator bounds, 0 to size, otherwise
		// IndexOutOfBoundsException.
		iterator = this.stringList.list.listIterator(this.startIndex);
	}

	@Override
	public void add(Object object) {
		// The cast runs before addString throws, so a non-String argument fails with
		// ClassCastException instead.
		addString((String)object);
	}

	@Override
	public Object next() {
		return nextString();
	}

	@Override
	public Object previous() {
		return previousString();
	}

	@Override
	public void set(Object object) {
		// As with add, a non-String argument fails on the cast first.
		setString((String)object);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	public void addString(String string) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}
	
	public String nextString() {
		return iterator.next();
	}
	
	@Override
	public boolean hasPrevious() {
		return iterator.hasPrevious();
	}
	
	public String previousString() {
		return iterator.previous();
	}
	
	public void setString(String string) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int nextIndex() {
		return iterator.nextIndex();
	}
	
	@Override
	public int previousIndex() {
		return iterator.previousIndex();
	}
}
