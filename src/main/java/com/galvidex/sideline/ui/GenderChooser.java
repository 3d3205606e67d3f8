/*
 * A RadioGroup that converts between its two radio buttons and the numeric gender codes, reading
 * and writing them by button id.
 */
package com.galvidex.sideline.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.galvidex.sideline.R;

/**
 * Holds the male and female radio buttons. Genders are the profile's codes: 1 male, 2 female, 0
 * none chosen.
 */
public class GenderChooser extends RadioGroup {

    public GenderChooser(Context context) {
        super(context);
    }

    public GenderChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getGender() {
        switch (getCheckedRadioButtonId()) {
            case R.id.rb_gender_male:
                return 1;
            case R.id.rb_gender_female:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Any code other than 1 or 2, including 0, leaves the current check as it is rather than
     * clearing it.
     */
    public void setGender(int gender) {
        if (gender == 1) {
            check(R.id.rb_gender_male);
        } else if (gender == 2) {
            check(R.id.rb_gender_female);
        }
    }

    /**
     * True when any button of the group is checked; -1 is the id RadioGroup reports when none is.
     */
    public boolean isGenderSelected() {
        return getCheckedRadioButtonId() != -1;
    }
}
