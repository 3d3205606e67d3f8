/*
 * Adds nothing to AdSource; it only passes its AdRequest2 up.
 */
package app.ads;

/**
 * The OpenX source.
 */
public class OpenXAdSource extends AdSource {
    public OpenXAdSource(AdRequest2 request) {
        super(request);
    }
}
