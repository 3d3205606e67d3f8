/*
 * An AdSource bound to its request that adds nothing to the base class.
 */
package app.ads;

/**
 * The TripleLift source.
 */
public class InaStoryAdSource extends AdSource {
    public InaStoryAdSource(AdRequest2 request) {
        super(request);
    }
}
