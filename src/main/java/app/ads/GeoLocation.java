/*
 * Location holder whose fields start as id "1", country "US" and "USA" until set. isValid reports
 * false for every instance, whatever its fields hold.
 */
package app.ads;

public class GeoLocation implements Validatable<GeoLocation>{

	private String locationId = "1";
	private String countryCode = "US";
	private String countryCode3 = "USA";
	
	public GeoLocation() {
		
	}

	@Override
	public boolean isValid() {
		return false;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getCountryCode() {
		return countryCode;
	}
	
	public String getCountryCode3() {
		return countryCode3;
	}

	
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountryCode3(String countryCode3) {
		this.countryCode3 = countryCode3;
	}
}
