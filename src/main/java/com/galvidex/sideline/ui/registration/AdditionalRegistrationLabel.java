/*
 * View for a registration form label item: setItem shows the item's label text only, while the
 * edit field binds the item's value instead.
 */
package com.galvidex.sideline.ui.registration;

import android.content.Context;
import android.widget.TextView;

import app.ads.FormItem;

/**
 * A label of the additional registration form.
 */
public class AdditionalRegistrationLabel extends TextView {

    public AdditionalRegistrationLabel(Context context) {
        super(context);
    }

    public void setItem(FormItem item) {
        setText(item.getLabel());
    }
}
