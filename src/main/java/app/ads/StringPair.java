/*
 * Holds two strings set at construction and exposed through getters; either may be null.
 */
package app.ads;

public class StringPair {
    private String first;
    private String second;

    public StringPair(String f, String s) {
        first = f;
        second = s;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
