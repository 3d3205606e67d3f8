/*
 * Fetches a URL with GET and copies the body into one of three targets: a caller-supplied stream,
 * an in-memory byte buffer, or a file created at a given path just before copying. After a
 * successful copy, the message carries a BytesResult, whose getBytes works only when the target is
 * the in-memory buffer.
 */
package app.ads;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads data from provided url
 */
public class DownloadRequest extends BaseRequest {

    public class BytesResult extends Request2.RequestRef<DownloadRequest> {
        public byte[] getBytes() {
            // Only the url-only constructor installs a ByteArrayOutputStream; caller streams and
            // file targets throw here.
            if (!(outputStream instanceof ByteArrayOutputStream)) {
                throw new IllegalArgumentException("Bytes cannot be directly accessed !");
            }
            return ((ByteArrayOutputStream) outputStream).toByteArray();
        }
    }

    protected DownloadRequest(int requestType, String url, OutputStream outputStream, boolean closeStream) {
        super(requestType);
        this.url = url;
        this.outputStream = outputStream;
        this.closeStream = closeStream;
        // Copies in 131072-byte (128 KiB) chunks and lowers the priority from the default 0 to
        // PRIORITY_MIN (1).
        setBufferSize(131072);
        setPriority(Request2.PRIORITY_MIN);
    }

    protected DownloadRequest(int requestType, String url, String file) {
        // outputStream stays null here and is opened from filePath in readResponse.
        this(requestType, url, null, false);
        this.filePath = file;
    }

    public DownloadRequest(int requestType, String url) {
        this(requestType, url, new ByteArrayOutputStream(), false);
    }

    protected String url;
    protected String filePath;
    protected OutputStream outputStream;
    protected boolean closeStream;
    protected int bufferSize;

    @Override
    protected HttpConnection2 createConnection() {
        return new ApacheHttpConnection2();
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected void readResponse(InputStream inputStream, Message message) throws RequestException {
        if (filePath != null) {
            // Create file first
            try {
                File file = new File(filePath);
                File parent = file.getParentFile();
                // mkdirs returns false when the directory already exists, so the exists check
                // keeps that case from failing.
                if (!parent.mkdirs() && !parent.exists()) {
                    throw new RequestException("Unable to create file: " + filePath);
                }
                file.createNewFile();
                outputStream = new FileOutputStream(file);
            } catch (IOException exception) {
                throw new RequestException(exception);
            }
        }
        if (outputStream == null) {
            throw new IllegalStateException("OutputStream or path must be specified !");
        }
        try {
            IoUtils.copyStream(inputStream, outputStream, bufferSize);
            // A file stream is always closed, because this class opened it; a caller's stream is
            // closed only if closeStream was set.
            if (closeStream || filePath != null) {
                outputStream.close();
            }
            message.obj = new BytesResult();
        } catch (IOException exception) {
            throw new RequestException(exception);
        } finally {
            // Closes the file stream also when the copy fails; after a successful copy, this is a
            // second close.
            if (filePath != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public boolean isLogging() {
        return true;
    }
}
