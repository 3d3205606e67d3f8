/*
 * Downloads a URL with a GET request over ApacheHttpConnection2 and copies the response body into
 * an output stream. The stream is supplied by the caller, or is an in-memory buffer, or is a file
 * opened at filePath when that is set. After copying, the response message receives a BytesResult
 * through which in-memory bytes can be read.
 */
package app.ads;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadRequest2 extends HttpRequest {

    private int bufferSize;
    private String url;
    private OutputStream output;
    private boolean closeOutput;
    private String filePath;

    protected DownloadRequest2(String url, OutputStream output, boolean closeOutput, int type) {
        super(type);
        this.url = url;
        this.output = output;
        this.closeOutput = closeOutput;
        // The defaults are a 131072 byte (128 KiB) copy buffer and a retry count of 1.
        setBufferSize(131072);
        setRetryCount(1);
    }

    protected DownloadRequest2(String url, int type) {
        // Buffers in memory and leaves the stream open, which is what lets BytesResult read the
        // bytes later.
        this(url, new ByteArrayOutputStream(), false, type);
    }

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
    protected void parseResponse(InputStream response, Message responseMessage) throws AppException {
        if (filePath != null) {

                File file = new File(filePath);
                File parentDir = file.getParentFile();
                try {
                    // mkdirs returns false when the directory already exists, so the exists check
                    // separates that case from a real failure to create it.
                    if (!parentDir.mkdirs() && !parentDir.exists()) {
                        throw new AppException("Unable to create file: " + filePath);
                    } else {
                        file.createNewFile();
                        output = new FileOutputStream(file);
                    }
                } catch (IOException e) {
                    throw new AppException(e);
                }

        }

        if (output == null) {
            throw new IllegalStateException("OutputStream or path must be specified !");
        }
        try {
            IoUtils.copyStream(response, output, bufferSize);
            // When closeOutput is false the stream stays open, and closing it is left to whoever
            // supplied it.
            if (closeOutput) {
                output.close();
            }
            responseMessage.obj = new BytesResult();
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    @Override
    public boolean logsUrl() {
        return true;
    }

    public class BytesResult extends Task2.RequestRef<DownloadRequest2> {

        public byte[] getBytes() {
            if (!(output instanceof ByteArrayOutputStream)) {
                throw new IllegalArgumentException("Bytes cannot be directly accessed !");
            }
            return ((ByteArrayOutputStream) output).toByteArray();
        }
    }
}
