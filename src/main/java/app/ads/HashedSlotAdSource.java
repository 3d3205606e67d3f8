/*
 * An AdSource bound to its request that adds nothing to the base class.
 */
package app.ads;

/**
 * The Mopub source.
 */
public class HashedSlotAdSource extends AdSource {
    public HashedSlotAdSource(AdRequest2 request) {
        super(request);
    }
}
