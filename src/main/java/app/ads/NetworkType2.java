/*
 * Maps network kinds to the short type strings returned by getTypeName.
 */
package app.ads;

enum NetworkType2 {
	UNKNOWN(
			""),
	ETHERNET(
			"3g"),
	WIFI(
			"wifi"),
	MOBILE(
			"3g");

	final String typeName;

	private NetworkType2(String typeName) {
		this.typeName = typeName;
	}

	String getTypeName() {
		return this.typeName;
	}
}
