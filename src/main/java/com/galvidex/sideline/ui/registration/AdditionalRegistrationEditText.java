package com.galvidex.sideline.ui.registration;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import app.ads.FormItem;

/**
 * A text field of the additional registration form; what the user types becomes the item's value.
 */
public class AdditionalRegistrationEditText extends EditText implements TextWatcher {

    private FormItem item;

    public AdditionalRegistrationEditText(Context context) {
        super(context);
    }

    public void setItem(FormItem item) {
        this.item = item;
        // the form shows labels only for its label items: a field the server gives no hint shows its own
        setHint(TextUtils.isEmpty(item.getHintText()) ? item.getLabel() : item.getHintText());
        if (item.getLimit() > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getLimit())});
        }
        setText(item.getValue());
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        item.setValue(s.toString());
    }
}
