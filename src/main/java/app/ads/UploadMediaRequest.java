/*
 * Same upload as UploadImageRequest, but with a 32 MiB (33,554,432 byte) limit and 1024 by 1280
 * target dimensions.
 */
package app.ads;

public class UploadMediaRequest extends UploadImageRequest {

    public UploadMediaRequest(String mediaPath) {
        super(mediaPath);
    }

    @Override
    protected long getMaxBytes() {
        return 32 * 1024 * 1024;
    }

    @Override
    protected int getTargetWidth() {
        return 1024;
    }

    @Override
    protected int getTargetHeight() {
        return 1280;
    }
}
