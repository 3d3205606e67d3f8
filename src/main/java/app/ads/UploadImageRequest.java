/*
 * Uploads an image file through ImageUploadRequest as a POST to /messages/mms/uploadImage and
 * returns the server's picture id and URL in an UploadResult on msg.obj. It returns -1 for the
 * byte limit and both target sizes, which UploadMediaRequest replaces with concrete values. It
 * builds no JSON body of its own.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageRequest extends ImageUploadRequest {

    /**
     * Separate from the constructor's image path. It is set through setMediaPath and only echoed
     * back in UploadResult, so it is null there unless set before the reply is handled.
     */
    protected String mediaPath;

    public UploadImageRequest(String imagePath) {
        super(2025, "/messages/mms/uploadImage", imagePath);
        setRequiresAuth(true);
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    @Override
    protected long getMaxBytes() {
        return -1;
    }

    @Override
    protected int getTargetWidth() {
        return -1;
    }

    @Override
    protected int getTargetHeight() {
        return -1;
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
    protected void handleResult(JSONObject json, Message msg) throws JSONException {
        // picId and picUrl are required; error is optional.
        msg.obj = new UploadResult(json.optString("error"), json.getLong("picId"), json.getString("picUrl"), mediaPath);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    public class UploadResult extends Task2.RequestRef {
        private String error;
        private long picId;
        private String picUrl;
        private String mediaPath;

        public UploadResult(String error, long picId, String picUrl, String path) {
            this.error = error;
            this.picId = picId;
            this.picUrl = picUrl;
            this.mediaPath = path;
        }

        public String getError() {
            return error;
        }

        public long getPicId() {
            return picId;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getMediaPath(){
            return mediaPath;
        }
    }
}
