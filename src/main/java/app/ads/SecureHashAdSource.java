/*
 * An AdSource that adds no behaviour; its request goes straight to AdSource.
 */
package app.ads;

/**
 * The AppLift source.
 */
public class SecureHashAdSource extends AdSource {
    public SecureHashAdSource(AdRequest2 request) {
        super(request);
    }
}
