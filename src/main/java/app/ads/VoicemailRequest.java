/*
 * Downloads a voicemail from the given URL through DownloadRequest2.
 */
package app.ads;

public class VoicemailRequest extends DownloadRequest2 {

    public VoicemailRequest(String url) {
        super(url, 2086);
    }
}
