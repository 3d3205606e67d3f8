// Stand-in for the story video ad SDK's tracking-pixel sender, under the name the code uses: a
// no-op.
package app.ads;

import java.util.List;

class TrackingSender {

    void sendUrls(List<String> urls) {
    }
}
