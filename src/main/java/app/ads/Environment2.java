/*
 * Lists the server environments, each with the label that toString returns instead of the constant
 * name.
 */
package app.ads;

enum Environment2 {
	PRODUCTION      ("m2m1"),
	CERT            ("ia-cert"),
	TEST1           ("ia-test01"),
	TEST2           ("ia-test02"),
	TEST3           ("ia-test03");

    String label;

	Environment2(String envString) {
		label = envString;
	}

	@Override
	public String toString() {
		return label;
	}
}
