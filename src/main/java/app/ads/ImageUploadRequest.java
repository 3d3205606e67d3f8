/*
 * Base for requests that upload a JPEG, either from a byte array in memory or from a file path.
 * configureConnection sets the headers and lets the subclass add its own. prepareImage may then
 * re-encode a large file into memory and enforce the size limit. Finally the bytes or the file are
 * streamed as the body together with their length. Subclasses supply the size limit and the target
 * decode dimensions.
 */
package app.ads;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.sideline.app.TFApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageUploadRequest extends ApiRequest
  {
  protected String filePath;
  protected byte[] imageData;

  /**
   * The no-argument constructor uses code 2025, the MMS image endpoint and batching; the other two
   * take code and endpoint from the subclass.
   */
  protected ImageUploadRequest()
    {
    super(2025, "/messages/mms/uploadImage");
    setBatch(true);
    }

  public ImageUploadRequest(int requestType, String uri, byte[] imageData)
    {
    super(requestType, uri);

    this.imageData = imageData;
    }

  public ImageUploadRequest(int requestType, String uri, String filePath)
    {
    super(requestType, uri);

    this.filePath = filePath;
    }
  
  protected Pair<InputStream, Long> openInputStream() throws FileNotFoundException
    {
    // Data in memory takes precedence over the path, which matters once prepareImage has filled
    // imageData from the file.
    if(imageData != null)
      {
      return new Pair<InputStream, Long>(new ByteArrayInputStream(imageData), (long)imageData.length);
      }
    else
      {
      File file = new File(filePath);
      return new Pair<InputStream, Long>(new FileInputStream(file), file.length());
      }
    }
  
  @Override
  public void configureConnection(HttpConnection2 connection) throws Throwable
    {
    connection.addHeader("x-rest-method", getRestMethod());
    connection.addHeader("Content-Type", "image/jpeg");
    connection.addHeader("Content-Encoding", "binary");
    onConfigure(connection);
    // prepareImage must run before the stream is opened: it may replace the file with re-encoded
    // bytes, and its checks throw before any stream exists.
    prepareImage();
    Pair<InputStream, Long> input = openInputStream();
    connection.setBody(input.first, input.second);
    }
  
  private void prepareImage() throws IOException
    {
    // -1 means no size limit
    if(getMaxBytes() == -1L)
      {
      return;
      }

    // resize
    if(!TextUtils.isEmpty(filePath))
      {
      // Decoding runs while holding the BitmapUtils class lock, so it is serialized with other
      // code that takes the same lock.
      synchronized(BitmapUtils.class)
        {
        File file = new File(filePath);
        long fileLength = file.length();
        // Only files of at least one eighth of the limit are re-encoded. With a limit of 800000, a
        // 100000-byte file is decoded, and a 99999-byte file is sent unchanged.
        if(fileLength >= getMaxBytes() / 8)
          {
          Bitmap bitmap = null;
          try
            {
            bitmap = BitmapUtils.decodeSampledBitmap(filePath, getTargetWidth() , getTargetHeight());
            // apply exif orientation change
            if(bitmap != null)
              {
              bitmap = BitmapUtils.applyExifRotation(TFApplication.getInstance().getApplicationContext(), null, filePath, bitmap);
              }
            if(bitmap != null)
              {
              ByteArrayOutputStream stream = new ByteArrayOutputStream();
              // The bitmap, decoded at the target width and height and rotated by EXIF, is written
              // at quality 100 and becomes the upload source instead of the file.
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
              imageData = stream.toByteArray();
              bitmap.recycle();
              }
            }
          catch(OutOfMemoryError e)
            {
            // On out of memory the bitmap is freed and imageData is cleared, so the upload falls
            // back to the original file.
            if(bitmap != null)
              {
              bitmap.recycle();
              }
            imageData = null;
            }
          }
        }
      }

    // Only data held in memory is measured against the limit.
    if(imageData != null && imageData.length > getMaxBytes())
      {
      throw new IllegalArgumentException("Maximum size: " + getMaxBytes());
      }

    // With neither bytes nor an existing file there is nothing to send, so the request fails here.
    if(imageData == null && (TextUtils.isEmpty(filePath) || !IoUtils.fileExists(filePath)))
      {
      throw new IllegalArgumentException("File dosen't exists or file path is empty, path: " + filePath);
      }
    }

  protected abstract long getMaxBytes();

  protected abstract int getTargetWidth();

  protected abstract int getTargetHeight();
  }
