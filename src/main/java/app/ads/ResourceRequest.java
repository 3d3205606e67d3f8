/*
 * Passes a URL and a file path to DownloadRequest under code 2069 and exposes the inherited
 * filePath.
 */
package app.ads;

public class ResourceRequest extends DownloadRequest {
    public ResourceRequest(String destinationUrl, String tempFilePath) {
        super(2069, destinationUrl, tempFilePath);
    }

    public String getFilePath() {
        return filePath;
    }
}
