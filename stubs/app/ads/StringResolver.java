// Stand-in for the Google mobile ads SDK's string lookup.
package app.ads;

public interface StringResolver {

    String resolve(String which);
}
