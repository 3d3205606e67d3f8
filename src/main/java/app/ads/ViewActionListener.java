package app.ads;

import android.view.View;

/**
 * An action started from a view, such as the inbox's pull to refresh (RecentsDialogListener).
 */
public interface ViewActionListener {
    void onAction(View view);
}
