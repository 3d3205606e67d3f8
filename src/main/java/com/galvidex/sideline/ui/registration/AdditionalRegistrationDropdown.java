package com.galvidex.sideline.ui.registration;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.ads.FormItem;

/**
 * A choice of the additional registration form; the chosen option becomes the item's value.
 */
public class AdditionalRegistrationDropdown extends Spinner implements AdapterView.OnItemSelectedListener {

    private FormItem item;

    public AdditionalRegistrationDropdown(Context context) {
        super(context);
    }

    public void setItem(FormItem item) {
        this.item = item;
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, item.getOptions()));
        // the option already chosen is shown, so the first one doesn't replace it; none chosen shows the first
        setSelection(Math.max(0, item.getOptions().indexOf(item.getValue())));
        setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        item.setValue(item.getOptions().get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
