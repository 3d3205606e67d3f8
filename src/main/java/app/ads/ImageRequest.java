package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class ImageRequest implements Keyed, Validatable<ImageRequest>, MessageHandler {

    /**
     * -1 means no request id. While it is -1, equals ignores the id.
     */
    private long requestId = -1L;
    private String key = "";
    private MessageHandler listener;

    private String url;
    private Bitmap bitmap;

    /**
     * Stores an network image request.
     * @param url Target url.
     */
    public ImageRequest(String url) {
        this.url = url;
    }

    /**
     * Stores an network image request. This is used to load the response into memory.
     * @param url Target url.
     * @param data Response bytes.
     */
    public ImageRequest(String url, byte[] data) {
        this.url = url;
        // Null or empty data leaves bitmap null without calling the decoder. Bytes the decoder
        // cannot read also give null.
        bitmap = data != null && data.length != 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /**
     * Gets the image request key.
     * @return The image request key.
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     * Gets the url for the request.
     * @return Url for the request.
     */
    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public MessageHandler getListener() {
        return listener;
    }

    public byte[] toJpegBytes() {
        return compress(Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * With no bitmap this returns an empty array rather than null.
     */
    public byte[] compress(Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (bitmap != null)
            bitmap.compress(format, quality, data);
        return data.toByteArray();
    }

    /**
     * Validates the url then submits the request.
     * @param handler Notification listener.
     * @return True if url is valid and submitted, otherwise false.
     */
    public boolean load(MessageHandler handler) {
        // A null or empty url is rejected before anything is submitted, and the listener is left
        // unchanged.
        if (!TextUtils.isEmpty(url)) {

            // Submit the request.
            final BitmapRequest request = new BitmapRequest(url);
            // A null handler keeps any listener set by an earlier call.
            if (handler != null)
                listener = handler;
            request.submitTo(this);
            return true;

        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageRequest) {
            final ImageRequest another = (ImageRequest) o;
            return (url != null && url.equals(another.url)) ||
                (another.requestId == requestId && requestId != -1L) ||
                (!key.isEmpty() && another.key.equals(key));
        }
        return super.equals(o);
    }

    @Override
    public void handleMessage2(Request2 request, Message msg) {
        switch (msg.what) {

            case 2057: {
                if (!MessageLabels.isError(msg)) {
                    // On error, any previous bitmap is kept.
                    bitmap = ((BitmapRequest.BitmapResult) msg.obj).getBitmap();
                }

                // Notify client, then release reference.
                if (listener != null) {
                    listener.handleMessage2(request, msg);
                    // Cleared so the listener is notified at most once per load and is not held
                    // after the result arrives.
                    listener = null;
                }
                break;
            }

        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

}
