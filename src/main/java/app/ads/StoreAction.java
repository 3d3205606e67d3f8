/*
 * Pairs a store object with one or more items. setItem wraps a single item in a new ArrayList,
 * while setItems keeps the caller's collection. getItems returns null until one of them has been
 * called.
 */
package app.ads;

import java.util.ArrayList;
import java.util.Collection;

public class StoreAction<E>
{
    private Collection itemOrItems;
    private Object store;
    
    public StoreAction(final Object store) {
        this.store = store;
    }
    
    public Collection<E> getItems() {
        return (Collection<E>)this.itemOrItems;
    }
    
    public Object getStore() {
        return this.store;
    }
    
    /**
     * Replaces any items set earlier.
     */
    public void setItem(final E e) {
        (this.itemOrItems = new ArrayList()).add(e);
    }
    
    public void setItems(final Collection<E> collection) {
        this.itemOrItems = collection;
    }
    
    @Override
    public String toString() {
        return String.valueOf("Store Action: store = " + this.store) + "\titems = " + this.itemOrItems;
    }
}
