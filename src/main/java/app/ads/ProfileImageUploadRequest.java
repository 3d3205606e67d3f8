/*
 * Uploads a profile image, given as bytes or a file path, through ImageUploadRequest to
 * /my/uploadProfileImage under id 2083 over HTTPS. It sets a 500 by 500 target size and an 8 MiB
 * limit and uses ApacheHttpConnection2. The mime type, file size and compressed flag are recorded
 * before upload and returned with the server's picUrl in an UploadResult.
 */
package app.ads;

import android.os.Message;
import android.webkit.MimeTypeMap;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageUploadRequest extends ImageUploadRequest {
    private boolean compressed;
    private long fileSize;
    private String mimeType;

    public ProfileImageUploadRequest(String mimeType, byte[] data) {
        super(2083, "/my/uploadProfileImage", data);
        // The size is the byte count as passed in.
        this.fileSize = data.length;
        this.mimeType = mimeType;
    }

    public ProfileImageUploadRequest(String filePath) {
        super(2083, "/my/uploadProfileImage", filePath);
        // File.length returns 0 when the file does not exist.
        this.fileSize = new File(filePath).length();
        // The mime type is derived from the path's extension, such as image/jpeg for ".jpg", and
        // is null when the extension is unknown.
        this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
    }

    /**
     * Only recorded into the result.
     */
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    @Override
    protected long getMaxBytes() {
        // 8388608 bytes is 8 × 1024 × 1024, or 8 MiB.
        return 8388608L;
    }

    @Override
    protected int getTargetWidth() {
        return 500;
    }

    @Override
    protected int getTargetHeight() {
        return 500;
    }

    @Override
    protected HttpConnection2 createConnection() {
        return new ApacheHttpConnection2();
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message messageToDispatch) throws JSONException {
        // getString throws JSONException if picUrl is missing.
        String url = jsonResult.getString("picUrl");
        messageToDispatch.obj = new UploadResult(url, this.mimeType, this.fileSize, this.compressed);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    public class UploadResult extends RequestRef<ProfileImageUploadRequest> {
        private boolean compressed;
        private long fileSize;
        private String mimeType;
        private String url;

        /**
         * Private, so only the outer request builds results.
         */
        private UploadResult(String url, String mimeType, long fileSize, boolean compressed) {
            super();
            this.url = url;
            this.mimeType = mimeType;
            this.fileSize = fileSize;
            this.compressed = compressed;
        }

        public String getUrl() {
            return this.url;
        }

        public String getMimeType() {
            return this.mimeType;
        }

        public long getFileSize() {
            return this.fileSize;
        }

        public boolean isCompressed() {
            return this.compressed;
        }
    }
}
