/*
 * Records one ad request for a placement and network, stamped with the epoch-millisecond time of
 * construction. Placement, network and time cannot change afterwards, while tags and ad id stay
 * null until set.
 */
package app.ads;

import java.util.List;

public class AdRequestRecord {
	
	
	private String placement;
	private String adn;
	private List<String> tags;
	private long createdAt;
	private String adId;
	
	public AdRequestRecord(String placement, String adn) {
		this.placement = placement;
		this.adn = adn;
		this.createdAt = System.currentTimeMillis();
	}

	public String getPlacement() {
		return placement;
	}

	public String getAdn() {
		return adn;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

}
