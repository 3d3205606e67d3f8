/*
 * Text watcher that enables the given button only while the typed text passes the screen's number
 * check; only afterTextChanged acts.
 */
package app.ads;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.galvidex.sideline.activities.AssignNumber;

public class AssignNumberTextWatcher implements TextWatcher {
    final AssignNumber number;
    final Button button;

    public AssignNumberTextWatcher(AssignNumber number, Button button) {
        this.number = number;
        this.button = button;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // no-op
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The check runs on the whole current text after every edit, so the button state follows
        // the full field and not just the last change, and clearing the field re-checks an empty
        // string.
        button.setEnabled(AssignNumber.isValidNumber(number, editable.toString()));
    }
}
