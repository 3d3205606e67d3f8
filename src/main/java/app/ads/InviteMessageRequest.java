/*
 * Builds a POST to the invite-message endpoint. Its body lists the invitees, the invite type in
 * lower case, the location and, when present, a template type. The reply's message field is
 * wrapped in an InviteMessageResult and placed on the handler Message. The overridden hooks give
 * ApiRequest the scheme, authorisation level, method, body and parsing.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves a template message to use when inviting contacts.
 */
public class InviteMessageRequest extends ApiRequest {

    private List<String> invitees;
    private InviteType inviteType;
    private String location;
    private String templateType;

    public enum InviteType {
        PHONE, EMAIL;

        @Override
        public String toString() {
            // Locale.US keeps the wire value fixed: under a Turkish default locale, EMAIL would
            // otherwise lower-case to a dotless-i spelling.
            return name().toLowerCase(Locale.US);
        }
    }

    public InviteMessageRequest(final List<String> invitees, final InviteType inviteType, final String location,
                                final String templateType) {
        super(2108, "/account/invite/message");

        // The list is stored by reference, so changes the caller makes before the body is built
        // appear in it.
        this.invitees = invitees;
        this.inviteType = inviteType;
        this.location = location;
        this.templateType = templateType;

        Assertions.check(BuildFlags.DEBUG && invitees != null && invitees.size() > 0,
                "invite list is null or empty");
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
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject callerTrace = new JSONObject();

        JSONArray jsArray = new JSONArray();
        // Invitees are written in list order, one JSON string each.
        for (String invite : invitees) {
            jsArray.put(invite);
        }

        callerTrace.put("invitees", jsArray);
        callerTrace.put("inviteType", inviteType.toString());
        // With org.json, putting a null location removes the key, so a null location is simply
        // left out of the body.
        callerTrace.put("location", location);
        // A null or empty template type leaves the key out rather than sending an empty string.
        if (!TextUtils.isEmpty(templateType)) {
            callerTrace.put("templateType", templateType);
        }

        return callerTrace;
    }

    @Override
    protected void handleResult(final JSONObject json, final Message msg) throws JSONException {
        // getString throws JSONException when "message" is missing, so such a reply produces no
        // result object.
        msg.obj = new InviteMessageResult(json.getString("message"));
    }

    /**
     * Non-static inner class, so each result keeps a reference to the request that produced it.
     */
    public class InviteMessageResult extends RequestRef<InviteMessageRequest> {
        private String message;

        public InviteMessageResult(final String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
