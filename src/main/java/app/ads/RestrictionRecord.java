/*
 * A read-only view of a restriction's active flag, name, count and meta data.
 */
package app.ads;

public interface RestrictionRecord {
    boolean isActive();
    String getName();
    int getCount();
    String getMetaData();
}
