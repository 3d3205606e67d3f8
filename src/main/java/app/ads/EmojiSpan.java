package app.ads;

import static app.ads.AppUtils.dpToPx;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an emoji drawable resource inside text. It is loaded on first use and then cached.
 */
class EmojiSpan extends DynamicDrawableSpan
{

    /**
     * ID of the drawable resource showing the emoji.
     */
    private final int resId;

    /*
     * Context used to retrieve the resource.
     */
    private final Context context;

    /*
    * Size of the image.
    */
    private final int size;

    /*
     * Cache for the {@link Drawable} associated with {@code resId}
     */
    private Drawable drawable;


    public EmojiSpan(Context context, int resId, int size)
    {
        this.context = context;
        this.resId = resId;
        this.size = size;
    }

    /**
     * Returns the drawable of this span, loading it and setting its bounds on first use.
     *
     * @return The drawable, or null if it cannot be loaded.
     */
    @Override
    public Drawable getDrawable()
    {

        // Loaded once, and later calls return the cached drawable.
        if (drawable == null)
        {
            try
            {
                drawable = context.getResources().getDrawable(resId);
                // Drawn size is size minus 1dp. For example, size 48 at 3px per dp gives 45 by 45.
                drawable.setBounds(dpToPx(1), dpToPx(1), size, size);
            }
            catch (Exception ex)
            {
                //Do nothing
            }

        }

        return drawable;
    }
}
