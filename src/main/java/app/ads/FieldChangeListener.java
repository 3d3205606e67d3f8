package app.ads;

import android.app.AlertDialog;

/**
 *  Callback for a user field changed through a dialog.
 */
public interface FieldChangeListener {
    public enum FieldType {
        /**
         * Constants are lower case, so name() gives "email" as written.
         */
        name, password, phone, age, email
   }
	public void onFieldChanged(final AlertDialog dialog, FieldType type);
}
