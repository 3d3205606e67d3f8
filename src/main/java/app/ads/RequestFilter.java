package app.ads;

/**
 * A single check deciding whether a request, described by its RestrictionRecord, may proceed.
 */
public interface RequestFilter {
	boolean isAllowed(RestrictionRecord record);

}
