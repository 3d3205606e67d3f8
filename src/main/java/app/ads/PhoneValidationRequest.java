/*
 * Fetches the phone validation state with a bodiless GET. It uses the same path as the
 * registration request but a different command code. handleResult maps the one-letter state to an
 * integer code and pairs it with the reply's phone number. The forceRegistration flag never
 * reaches the server and is only exposed through the result.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests phone number validation state from server.
 */

public class PhoneValidationRequest extends ApiRequest {

    private boolean forceRegistration;

    public PhoneValidationRequest(final boolean forceRegistration) {
        super(2065, "/account/phone/register");
        this.forceRegistration = forceRegistration;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(final JSONObject json, final Message msg) throws JSONException {
        int validationState;
        // getString throws JSONException if the field is absent, and the comparisons below are
        // case-sensitive, so "v" counts as unknown.
        String state = json.getString("validationState");
        // Mapping: V, P, C, D, X, N, R, B and O give 10 through 90 in steps of ten, and G gives
        // -1.
        if (state.equals("V")) {
            validationState = 10;
        } else if (state.equals("P")) {
            validationState = 20;
        } else if (state.equals("C")) {
            validationState = 30;
        } else if (state.equals("D")) {
            validationState = 40;
        } else if (state.equals("X")) {
            validationState = 50;
        } else if (state.equals("N")) {
            validationState = 60;
        } else if (state.equals("R")) {
            validationState = 70;
        } else if (state.equals("B")) {
            validationState = 80;
        } else if (state.equals("O")) {
            validationState = 90;
        } else if (state.equals("G")) {
            validationState = -1;
        } else {
            // This is an unchecked IllegalArgumentException, not the JSONException declared by the
            // method.
            throw new IllegalArgumentException("Unknown validation state: " + state);
        }

        // Read after the state, so an unknown state throws before the number is looked up.
        String phoneNumber = json.getString("phoneNumber");

        msg.obj = new ValidationResult(phoneNumber, validationState);
    }

    public class ValidationResult extends RequestRef {

        private String phoneNumber;
        private int validationState;

        public ValidationResult(final String phoneNumber, final int validationState) {
            this.phoneNumber = phoneNumber;
            this.validationState = validationState;
        }

        public int getValidationState() {
            return validationState;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        /**
         * Returns the enclosing request's flag as set in its constructor.
         */
        public boolean isForceRegistration() {
            return forceRegistration;
        }
    }
}
