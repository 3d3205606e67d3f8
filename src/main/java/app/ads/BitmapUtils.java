/*
 * Decodes images from a path or stream at reduced size, and offers helpers to crop a bitmap to a
 * circle, copy it, compress it to PNG and turn it upright. Decoding reads the bounds first, picks
 * a power-of-two sample size, decodes, then scales down anything still larger than the requested
 * box. Rotation comes from the EXIF tag, falling back to the media store's orientation column.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static final Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(path, reqWidth, reqHeight, 0);
    }

    /**
     * The stream is read twice, so it must support reset back to where the bounds pass began.
     */
    public static final Bitmap decodeSampledBitmap(InputStream path, int reqWidth, int reqHeight, int orientation) {
        return decodeSampledBitmapFromSource(path, null, reqWidth, reqHeight, orientation);
    }

    public static final Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, int orientation) {
        return decodeSampledBitmapFromSource(null, path, reqWidth, reqHeight, orientation);
    }

    private static final Bitmap decodeSampledBitmapFromSource(InputStream inputStream, String path, int reqWidth, int reqHeight, int orientation){
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        if(TextUtils.isEmpty(path)){
            BitmapFactory.decodeStream(inputStream, null, bounds);
        }else{
            BitmapFactory.decodeFile(path, bounds);
        }

        if(inputStream != null){
            try {
                // If reset fails, the error is only printed and the second decode reads on from
                // the stream's current position.
                inputStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int width = bounds.outWidth, height = bounds.outHeight;
        float widthRatio = (float) bounds.outWidth / (float) reqWidth;
        float heightRatio = (float) bounds.outHeight / (float) reqHeight;

        // Orientation 0 takes the larger ratio so the image fits inside the box; any other value
        // takes the smaller ratio so it covers the box.
        float ratio = orientation == 0 ? Math.max(widthRatio, heightRatio) : Math.min(widthRatio, heightRatio);

        bounds.inJustDecodeBounds = false;
        // Rounds the ratio down to a power of two. For example, 3500x2000 into 1000x1000 gives
        // ratio 3.5, log2 about 1.8, so sample size 2. A ratio below 1 yields 0, which the decoder
        // treats as 1.
        bounds.inSampleSize = (int) Math.pow(2, Math.floor(Math.log(ratio) / Math.log(2)));

        bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Do the actual decoding
        bounds.inTempStorage = new byte[16 * 1024];

        Bitmap bitmap;
        if(TextUtils.isEmpty(path)) {
            bitmap = BitmapFactory.decodeStream(inputStream, null, bounds);
        }else{
            bitmap = BitmapFactory.decodeFile(path, bounds);
        }

        // Sampling by a power of two can leave the image larger than the box, so it is rescaled
        // from the original size by the exact ratio. For example, the roughly 1750x1000 decode
        // above becomes 1000x571, and the intermediate bitmap is recycled.
        if (bitmap != null && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {

            Bitmap scaled = Bitmap.createScaledBitmap(
                    bitmap,
                    (int) Math.floor(width / ratio),
                    (int) Math.floor(height / ratio),
                    true
            );
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * A new bitmap holding the circle inscribed in the given one, with transparent corners.
     */
    public static Bitmap makeCircular(Bitmap bitmap) {
        // The shader is not offset, so for a non-square source the circle covers its top-left
        // size-by-size square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * An immutable copy, so the caller's bitmap may be recycled meanwhile.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        // getConfig returns null for a bitmap whose config is unknown, so ARGB_8888 is used
        // instead.
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    public static byte[] toPngBytes(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null bitmap yields an empty array; PNG is lossless, so the quality argument has no
        // effect.
        if(bitmap != null){
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        return baos.toByteArray();
    }

    private static int readExifRotation(String path) throws IOException{
        ExifInterface exif = new ExifInterface(path);
        int rotation = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotation tags map to degrees; normal, missing and mirrored
        // orientations all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                rotation = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                rotation = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                rotation = 270;
                break;
            }
        }
        return rotation;
    }

    private static int queryOrientation(Context context, Uri uri) {
        String[] projectionImages = { MediaStore.MediaColumns.ORIENTATION };
        int orientation = 0;
        Cursor cursor = null;
        try {
            // The projection has one column, so index 0 holds the orientation. A null cursor or no
            // rows gives 0, and the cursor is closed in every case.
            cursor = context.getContentResolver().query(uri, projectionImages, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int col = 0;
                orientation = cursor.getInt(col);
            } else {
                orientation = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orientation;
    }

    public static Bitmap applyExifRotation(Context context, Uri uri, String path, Bitmap bitmap) throws IOException{
        if(bitmap == null){
            return null;
        }

        int rotation = readExifRotation(path);

        // A zero from EXIF leads to the media store. The given uri is tried first, or the path
        // parsed as a uri when uri is null; if the given uri also gives 0, the parsed path is
        // tried.
        if(rotation == 0){
            Uri fragmentUri = Uri.parse(path);
            rotation = queryOrientation(context, uri != null ? uri : fragmentUri);
            if(rotation == 0 && uri != null) {
                rotation = queryOrientation(context, fragmentUri);
            }
        }

        if(rotation != 0){
            Matrix m = new Matrix();
            m.preRotate(rotation);
            // Returns a new, filtered, rotated bitmap and leaves the input untouched; with no
            // rotation the input itself is returned.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }

        return bitmap;
    }
}
