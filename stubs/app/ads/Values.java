// Stand-in for the AdColony SDK's parsed setting value, under the name the code uses.
package app.ads;

class Values {

    final String text;

    private Values(String text) {
        this.text = text;
    }

    static Values fromString(String text) {
        return new Values(text);
    }
}
