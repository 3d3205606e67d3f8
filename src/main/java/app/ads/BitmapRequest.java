/*
 * Downloads bytes through DownloadRequest and replaces the message result with a decoded Bitmap.
 * readResponse relies on the parent's readResponse leaving a BytesResult in msg.obj before it
 * decodes.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.InputStream;

/**
 * Downloads an image and decodes it into a Bitmap.
 */
public class BitmapRequest extends DownloadRequest {
    public BitmapRequest(String url) {
        super(2057, url);
    }

    @Override
    protected void readResponse(InputStream ins, Message msg) throws RequestException {
        super.readResponse(ins, msg);

        final BytesResult res = (BytesResult) msg.obj;
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so getBitmap can
        // return null.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(res.getBytes(), 0, res.getBytes().length);
        msg.obj = new BitmapResult(bitmap);
    }

    /**
     * Extends BytesResult, so msg.obj remains a BytesResult after the replacement.
     */
    public class BitmapResult extends BytesResult {
        private Bitmap bitmap;

        public BitmapResult(final Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
