/*
 * Immutable holder of request options: date, limit, tags, location and a lenient flag, exposed
 * through RequestOptions. The constructor stores each reference exactly as given, with no
 * validation or copying.
 */
package app.ads;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Keep
public final class MatchOptions implements RequestOptions {
    private final int limit;
    private final Date date;
    private final Location location;
    private final Set<String> tags;
    private final boolean lenient;
    private final int maxLength;

    /**
     * Argument order is date then limit, unlike the field order; any object argument may be null.
     */
    public MatchOptions(Date date, int limit, Set<String> tags, Location location, boolean lenient, int maxLength) {
        this.date = date;
        this.limit = limit;
        this.tags = tags;
        this.location = location;
        this.lenient = lenient;
        this.maxLength = maxLength;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public Set<String> getTags() {
        return tags;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isLenient() {
        return lenient;
    }
}
