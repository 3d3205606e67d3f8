/*
 * Base for default-tone requests; the tone type picks both the endpoint and the JSON key.
 */
package app.ads;

public abstract class ToneRequest extends ApiRequest {

    protected int toneType;

    public ToneRequest(int requestId, int toneType) {
        super(requestId, null);
        this.toneType = toneType;
        // Type 1 selects the ringtones path and 2 the texttones path; any other type sets no path
        // here.
        switch (toneType) {
            case 1:
                this.path = "/ringtones/default";
                break;
            case 2:
                this.path = "/texttones/default";
                break;
        }
    }

    /**
     * Only 1 maps to "ringTone"; every other value, not just 2, maps to "textTone".
     */
    protected String getJsonKey() {
        return toneType == 1 ? "ringTone" : "textTone";
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }
}
