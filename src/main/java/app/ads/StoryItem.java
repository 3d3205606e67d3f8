/*
 * Holds a source URL, a source and an initialized flag.
 */
package app.ads;

/**
 * For internal use
 */
class StoryItem extends AdRequest6 {
	boolean initialized;
	static int lastId = -1;
	String sourceUrl;
	Environment2 source;

	protected StoryItem() {
		super(null);
	}
}
