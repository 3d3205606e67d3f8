/*
 * Finds and fills the action bar title view. setActionBarTitle writes text into a TextView inside
 * the support action bar's custom view, then left-pads it so the text sits centred on the display
 * width. It needs a custom view already set on the action bar, because both lookups are
 * dereferenced without checks. findActionBarTitleView resolves a title id by name, in a package
 * whose name deriveText builds. When that finds no view, it falls back to the ActionBarSherlock
 * title id.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galvidex.sideline.R;

/**
 * Static utility class for working with action bar title fields.
 */
public class ActionBarTitles {

    private static final String logTag = ActionBarTitles.class.getSimpleName() + ": ";

    /**
     * The id names a TextView inside the action bar custom view. Only the left padding changes;
     * the top, right and bottom paddings are read back and kept.
     */
    public static void setActionBarTitle(final SherlockFragmentActivity activity, final String title, final int id) {
        Assertions.assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(title), "Do not set empty title. Not calling this method is enough");

        View customTitleView = activity.getSupportActionBar().getCustomView();
        TextView titleTextView = (TextView) customTitleView.findViewById(id);
        titleTextView.setText(title);

        int titleTextPadding = activity.getResources().getDimensionPixelSize(R.dimen.title_text_padding_left);
        final Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // centre the title on the screen, but never below the minimum left padding
        int paddingLeft = display.getWidth() / 2 - (int) (titleTextView.getPaint().measureText(title) / 2);
        // Example: a 720 px wide display and a title measuring 200 px give 360 - 100 = 260. A 700
        // px title gives 10, which is replaced by the dimension value whenever that value is
        // larger.
        titleTextView.setPadding(paddingLeft  < titleTextPadding ? titleTextPadding : paddingLeft, //set padding left
                titleTextView.getPaddingTop(), titleTextView.getPaddingRight(), titleTextView.getPaddingBottom());

    }

    public static View findActionBarTitleView(final Activity activity) {
        // getIdentifier looks up the name as an id resource in the package returned by deriveText,
        // and findViewById then searches the activity's views for it.
        int titleViewId = activity.getResources().getIdentifier("action_bar_title", "id", ActionBarTitles.deriveText(0, 0,0));
        View result = activity.findViewById(titleViewId);

        if (result == null) {
            FileLogger.getInstance().info(ActionBarTitles.logTag + "actionBarTitleView is null, trying again");
            // The retry searches the window with the ActionBarSherlock id. The second log line
            // records whatever it found, including null.
            result = activity.getWindow().findViewById(R.id.abs__action_bar_title);
            FileLogger.getInstance().info(ActionBarTitles.logTag + "actionBarTitleView: " + result);
        }

        return result;
    }

    // builds a string from the seed bytes, each character derived from the previous one
    private static String deriveText(int valueShift, int indexShift, int lengthShift)
    {
        // Each output byte is the previous one plus the seed byte at the running index plus 2. The
        // three shifts move the start value, the start index and the output length.
        byte seed[] = seedBytes;
        int value = 97 - valueShift * 2;
        int index = 4 + indexShift * 2;
        int length = 7 - lengthShift * 4;
        int position = 0;
        byte result[] = new byte[length];
        if(seed == null)
        {
            index++;
            value = value + length + 2;
        }
        while(true)
        {
            result[position++] = (byte)value;
            // The String(byte[], int) constructor places each byte in the low 8 bits of a char,
            // with high byte 0, so no charset is involved.
            if(position == length)
                return new String(result, 0);
            value = value + seed[index] + 2;
            index++;
        }
    }

    private static int seedOffset = 122;
    private static final byte seedBytes[] = {
        16, -122, 111, -110, 11, -12, 12, -5, -8, -7
    };



}
