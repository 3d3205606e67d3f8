/*
 * Builds an https URL from a base and encoded query parameters; start must run first, since it
 * creates the buffer and resets the separator.
 */
package app.ads;

import android.net.Uri;

abstract class UrlBuilder {
	private StringBuilder url;
	private boolean first;
	
	protected void start( String base ) {
		url = new StringBuilder( "https://" + base );
		first = true;
	}

	protected String build() {
		return url.toString();
	}

	protected void appendParam( String paramName, String value ) {
		// Skipped values leave the separator unchanged.
		if ( AndroidUtils.isEmpty( value ) ) return;
		url.append( separator() );
		url.append( paramName );
		url.append( "=" );
		url.append( Uri.encode(value) );
	}
	
	private String separator() {
		if ( first ) {
			first = false; 
			return "?";
		}
		return "&";
	}
}
