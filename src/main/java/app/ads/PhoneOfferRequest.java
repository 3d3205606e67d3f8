/*
 * Sends a secure GET with no body to the phone-offer endpoint for the given country code. Flag
 * fields of the reply are parsed into an OfferResult set on the message. Each flag is true only
 * when its field equals exactly 1, and a missing field reads as 0, which makes it false.
 */
package app.ads;

import android.os.Message;

import org.json.JSONObject;

/**
 * Queries the phone offer available for the given country code.
 */
public class PhoneOfferRequest extends ApiRequest {

    public PhoneOfferRequest(final String countryCode) {
        super(2116, "/account/phone/offer");
        setSecure(true);
        addParam("cc", countryCode);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 6;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        // A null body matches the GET method, with the country code carried as a parameter
        // instead.
        return null;
    }

    @Override
    protected void handleResult(final JSONObject json, final Message message) {
        // Example: the reply {"offer":1,"isFree":2} yields offer true, isFree false and every
        // other flag false.
        boolean offer = json.optInt("offer") == 1;
        boolean useVoiceSeconds = json.optInt("useVoiceSeconds") == 1;
        boolean useCallingPoints = json.optInt("useCallingPoints") == 1;
        boolean useSmsCredits = json.optInt("useSmsCredits") == 1;
        boolean isFree = json.optInt("isFree") == 1;
        boolean symmetryCountry = json.optInt("symmetryCountry") == 1;
        // Kept as the raw integer; it is 0 when the field is absent.
        int offerVoice = json.optInt("offerVoice");

        message.obj = new OfferResult(offer, useVoiceSeconds, useCallingPoints, useSmsCredits,
                isFree, symmetryCountry, offerVoice);
    }

    /**
     * Inner class, so each result holds a reference to its request.
     */
    public class OfferResult extends RequestRef<PhoneOfferRequest> {

        private boolean offer;
        private boolean useVoiceSeconds;
        private boolean useCallingPoints;
        private boolean useSmsCredits;
        private boolean isFree;
        private boolean symmetryCountry;
        private int offerVoice;

        public OfferResult(final boolean offer, final boolean useVoiceSeconds,
                           final boolean useCallingPoints, final boolean useSmsCredits,
                           final boolean isFree, final boolean symmetryCountry, final int offerVoice) {
            this.offer = offer;
            this.useVoiceSeconds = useVoiceSeconds;
            this.useCallingPoints = useCallingPoints;
            this.useSmsCredits = useSmsCredits;
            this.isFree = isFree;
            this.symmetryCountry = symmetryCountry;
            this.offerVoice = offerVoice;
        }

        public boolean getOffer() {
            return offer;
        }

        public boolean getSymmetryCountry() {
            return symmetryCountry;
        }
    }
}
