/*
 * An AdSource bound to its request that adds nothing to the base class.
 */
package app.ads;

/**
 * The Pinger source.
 */
public class DefaultAdSource extends AdSource {
    public DefaultAdSource(AdRequest2 request) {
        super(request);
    }
}
