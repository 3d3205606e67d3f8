/*
 * An AdSource bound to its request that adds nothing to the base class.
 */
package app.ads;

/**
 * The InMobi source.
 */
public class InMobiAdSource extends AdSource {
    public InMobiAdSource(AdRequest2 request) {
        super(request);
    }
}
