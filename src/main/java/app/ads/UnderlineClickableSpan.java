package app.ads;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UnderlineClickableSpan extends ClickableSpan {

    private View.OnClickListener listener;
    private boolean underline;

    /**
     * This constructor will allow us to create a clickable text span which can also be customized
     * for underlining.
     *
     * @param listener  The listener which will be called when we click the created span.
     * @param underline Pass true if we want the text to be underlined and false otherwise.
     */
    public UnderlineClickableSpan(View.OnClickListener listener, boolean underline) {
        this.listener = listener;
        this.underline = underline;
    }

    /**
     * Applies the default link style, then sets underlining as configured.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Only the underline flag is overridden. Colour and the rest of the default link styling
        // stay as set above.
        ds.setUnderlineText(underline);
    }

    @Override
    public void onClick(View widget) {
        // listener must be non-null. Each click is forwarded with the clicked widget.
        listener.onClick(widget);
    }
}
