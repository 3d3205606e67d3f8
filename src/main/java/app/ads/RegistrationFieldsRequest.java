/*
 * Abstract base for requests to the registration-fields path over https at authorisation level 4,
 * where each subclass supplies its own command code.
 */
package app.ads;

import android.text.TextUtils;

/**
 * Requests the fields from the server that are needed to register an account.
 */
public abstract class RegistrationFieldsRequest extends ApiRequest {

    protected RegistrationFieldsRequest(final int commandCode) {
        super(commandCode, "/account/registration/fields");
    }

    protected RegistrationFieldsRequest(final int commandCode, final String countryCode) {
        this(commandCode);
        // A null or empty country code adds no cc parameter.
        if (!TextUtils.isEmpty(countryCode)) {
            addParam("cc", countryCode);
        }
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
