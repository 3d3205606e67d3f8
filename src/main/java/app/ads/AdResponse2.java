/*
 * Collects one parsed ad reply: header name/value pairs, ad units, trackers, a redirect URL,
 * markup and size. Package code fills it through the add and set methods, and the getters hand out
 * the live lists, so changes made through them alter this object.
 */
package app.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdResponse2 extends AdBase {
	private List<AdHeaderEntry> headers;
	private List<AdUnit> adUnits;
	private List<AdTracker> trackers;
	private String redirectUrl;
	private String markup;
	private int width;
	private int height;

	AdResponse2() {
		this.headers = new ArrayList<AdHeaderEntry>();
		this.adUnits = new ArrayList<AdUnit>();
		this.trackers = new ArrayList<AdTracker>();
	}

	void addAdUnit(AdUnit adUnit) {
		this.adUnits.add(adUnit);
	}

	void addTracker(AdTracker tracker) {
		this.trackers.add(tracker);
	}

	void addHeader(String headerName, String headerValue) {
		this.headers.add(new AdHeaderEntry(headerName, headerValue));
	}

	void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	void setMarkup(String markup) {
		this.markup = markup;
	}

	void setWidth(int width) {
		this.width = width;
	}

	void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Gives 0 when the list is null; the constructor always creates it, so this equals the list
	 * size.
	 */
	int getAdUnitCount() {
		return this.adUnits == null ? 0 : this.adUnits.size();
	}

	List<AdUnit> getAdUnits() {
		return this.adUnits;
	}

	List<AdTracker> getTrackers() {
		return this.trackers;
	}

	/**
	 * Scans every stored header in insertion order and keeps each value whose id matches; no match
	 * yields an empty list, never null.
	 */
	List<String> getHeaderValues(int id) {
		Iterator<AdHeaderEntry> headersIter = this.headers.iterator();
		List<String> headerValues = new ArrayList<String>();

		while (headersIter.hasNext()) {
			AdHeaderEntry header = headersIter.next();
			if (header.getHeaderId() == id) {
				headerValues.add(header.getHeaderValue());
			}
		}

		return headerValues;
	}

	public String getRedirectUrl() {
		return this.redirectUrl;
	}

	AdUnit getAdUnit(int index) {
		return this.adUnits.get(index);
	}

	/**
	 * Indices outside the list are silently ignored.
	 */
	void removeAdUnit(int index) {
		if (index >= 0 && index < this.adUnits.size()) {
			this.adUnits.remove(index);
		}
	}
}
