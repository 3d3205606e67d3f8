/*
 * Singleton that runs the additional-info request, tracks its progress and turns the result into a
 * form. The state field moves from 1 (created) to 2 (request running) to 3 (success) or 4 (error).
 * When the request completes, onRequestCompleted stores the fields as FormDefinitions with the
 * copy text and broadcasts message 2119 carrying whether info arrived. Callers are expected to
 * call requestInfo, wait for 2119, check isRequestDone and isError, then hasRequirements, and only
 * then use createLayout, getValues or findField, all of which read the stored data.
 */
package app.ads;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvidex.sideline.ui.PTextView;
import com.galvidex.sideline.ui.registration.AdditionalRegistrationDropdown;
import com.galvidex.sideline.ui.registration.AdditionalRegistrationEditText;
import com.galvidex.sideline.ui.registration.AdditionalRegistrationLabel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdditionalRegistrationManager implements RequestListener2 {
    private static AdditionalRegistrationManager INSTANCE;
    private AdditionalInfoData infoData;
    private AdditionalInfoRequest request;
    private int state;

    /**
     * The synchronized method and the inner block lock the same class monitor, so one instance is
     * created even under concurrent first calls.
     */
    public static synchronized AdditionalRegistrationManager getInstance() {
        AdditionalRegistrationManager additionalRegistrationManager;
        synchronized (AdditionalRegistrationManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new AdditionalRegistrationManager();
            }
            additionalRegistrationManager = INSTANCE;
        }
        return additionalRegistrationManager;
    }

    private AdditionalRegistrationManager() {
        // Registering for 2117 here means every completed additional-info request reaches
        // onRequestCompleted.
        RequestService2.getInstance().addListener(2117, this);
        this.state = 1;
    }

    public void requestInfo(String countryCode) {
        Preconditions.check((!BuildFlags.DEBUG || TextUtils.isEmpty(countryCode)) ? false : true, "country code is empty!");
        Preconditions.check((BuildFlags.DEBUG && this.request == null) || isRequestDone(), "A request is already in progress");
        // Set before start so isRequestDone reports false until the completion callback sets 3 or
        // 4.
        this.state = 2;
        this.request = new AdditionalInfoRequest(countryCode);
        this.request.setAlertOnNetworkError(true);
        this.request.start();
    }

    /**
     * Linear scan over the stored fields; returns the type of the first field whose matches
     * accepts the key, or null when none does.
     */
    public FormDefinition.FormItemType findField(String key) {
        Preconditions.check(BuildFlags.DEBUG && hasRequirements(), "No additional info available");
        for (FormDefinition field : this.infoData.fields) {
            if (field.matches(key)) {
                return field.getType();
            }
        }
        return null;
    }

    /**
     * The form's values by field key; fields without a value are left out.
     */
    public Map<String, String> getValues() {
        // LinkedHashMap keeps the entries in field order; items whose value is null are left out,
        // so the map can be empty.
        Map<String, String> values = new LinkedHashMap<>();
        for (FormDefinition field : this.infoData.fields) {
            if (field.getItem().getValue() != null) {
                values.put(field.getItem().getId(), field.getItem().getValue());
            }
        }
        return values;
    }

    public boolean isRequestDone() {
        Preconditions.check(BuildFlags.DEBUG && this.request != null, "Checking before making the request?");
        // Both success (3) and error (4) count as done.
        return this.state == 4 || this.state == 3;
    }

    public boolean isError() {
        Preconditions.check(BuildFlags.DEBUG && isRequestDone(), "Checking before request is ready?");
        return this.state == 4;
    }

    public boolean hasRequirements() {
        Preconditions.check(BuildFlags.DEBUG && isRequestDone(), "Checking before request is ready?");
        Preconditions.check((!BuildFlags.DEBUG || isError()) ? false : true, "Check isError() before checking if there are any additional requirements ");
        // True only when data exists and its field list is non-null and has at least one entry; a
        // successful response with no fields gives false.
        return (this.infoData == null || this.infoData.fields == null || this.infoData.fields.size() <= 0) ? false : true;
    }

    public ViewGroup createLayout(Context context) {
        Preconditions.check((!BuildFlags.DEBUG || this.infoData == null) ? false : true, "Asking for layout but no relevant information is found.");
        LinearLayout layout = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        layout.setOrientation(1);
        // The header text view is added only when the copy text is non-empty, and the text is
        // rendered as HTML.
        if (!TextUtils.isEmpty(this.infoData.text)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(20), AppUtils.dpToPx(10), 0);
            PTextView textView = new PTextView(context);
            textView.setText(Html.fromHtml(this.infoData.text));
            // Unit 2 is scaled pixels, so the header is 18sp, and gravity 17 centres it.
            textView.setTextSize(2, 18.0f);
            textView.setTypeface(FontCache.getInstance().getRomanFont(1));
            textView.setLayoutParams(params);
            textView.setGravity(17);
            layout.addView(textView);
        }
        for (FormDefinition def : this.infoData.fields) {
            FormItem item = def.getItem();
            // Each field adds one view in list order; a type not handled by these cases adds
            // nothing.
            switch (def.getType()) {
                case TEXT:
                    AdditionalRegistrationEditText editText = new AdditionalRegistrationEditText(context);
                    editText.setItem(item);
                    layout.addView(editText);
                    break;
                case DROPDOWN:
                    AdditionalRegistrationDropdown dropdown = new AdditionalRegistrationDropdown(context);
                    dropdown.setItem(item);
                    layout.addView(dropdown);
                    break;
                case LABEL:
                    AdditionalRegistrationLabel label = new AdditionalRegistrationLabel(context);
                    label.setItem(item);
                    layout.addView(label);
                    break;
            }
        }
        return layout;
    }

    @Override
    public void onRequestCompleted(Task2 task, Message message) {
        List<FormDefinition> fields;
        switch (message.what) {
            case 2117:
                boolean hasInfo = false;
                // On error the state becomes 4 and infoData keeps whatever it held before.
                if (MessageCodes.isErrorMessage(message)) {
                    this.state = 4;
                } else {
                    this.state = 3;
                    AdditionalInfoRequest.AdditionalInfoResult result = (AdditionalInfoRequest.AdditionalInfoResult) message.obj;
                    // A null field list stays null, so hasRequirements later returns false.
                    if (result.getFields() != null) {
                        fields = new ArrayList<>();
                        for (FormItem item : result.getFields()) {
                            fields.add(new FormDefinition(item));
                        }
                    } else {
                        fields = null;
                    }
                    // Success is reported as true even when the field list is empty.
                    hasInfo = true;
                    this.infoData = new AdditionalInfoData(fields, result.getCopyText());
                }
                Message msgEmit = new Message();
                msgEmit.what = 2119;
                msgEmit.obj = Boolean.valueOf(hasInfo);
                // Broadcast 2119 with a Boolean so listeners learn the request finished and
                // whether info arrived.
                RequestService2.getInstance().sendMessage(msgEmit);
                return;
            default:
                return;
        }
    }

    /**
     * Holds the converted field definitions and the copy text shown above the form.
     */
    static class AdditionalInfoData {
        private List<FormDefinition> fields;
        private String text;

        AdditionalInfoData(List<FormDefinition> fields, String text) {
            this.fields = fields;
            this.text = text;
        }
    }
}
