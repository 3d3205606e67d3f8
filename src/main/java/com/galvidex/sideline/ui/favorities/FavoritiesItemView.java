package com.galvidex.sideline.ui.favorities;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A favorite on the favorites grid: its label above its number. A favorite with priority shows
 * selected.
 */
public class FavoritiesItemView extends LinearLayout {

    private TextView subtitleView;
    private TextView numberView;

    public FavoritiesItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        subtitleView = new TextView(context);
        numberView = new TextView(context);
        addView(subtitleView);
        addView(numberView);
    }

    public void bind(String subtitle, String number, int priority) {
        subtitleView.setText(subtitle);
        numberView.setText(number);
        setSelected(priority > 0);
    }
}
