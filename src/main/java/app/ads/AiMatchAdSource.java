/*
 * An ad source that adds nothing to SlotAdSource beyond its constructor.
 */
package app.ads;

/**
 * The AiMatch source.
 */
public class AiMatchAdSource extends SlotAdSource {
    public AiMatchAdSource(AdRequest2 request) {
        super(request);
    }
}
