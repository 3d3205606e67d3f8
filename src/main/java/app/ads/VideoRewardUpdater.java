/*
 * Updates the get-minutes screen's video reward row once the reward lookup is done. With an ad the
 * row is enabled with the reward text; with none it is disabled with the no-videos text. In both
 * cases the progress indicator is hidden.
 */
package app.ads;

import android.view.View;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.GetMinutes;

public class VideoRewardUpdater implements Runnable {
    final GetMinutes minutes;
    final RewardRequest ad;

    public VideoRewardUpdater(GetMinutes minutes, RewardRequest ad) {
        this.minutes = minutes;
        this.ad = ad;
    }

    @Override
    public void run() {
        GetMinutes.getVideoRewardText(minutes).setEnabled(ad != null);
        GetMinutes.getVideoRewardProgress(minutes).setVisibility(View.GONE);
        GetMinutes.getVideoRewardText(minutes).setText(minutes.getString(ad == null ? R.string.no_videos_available : R.string.video_reward));
        // A screen opened with open_video_reward consumes that extra and, when an ad exists, shows
        // an opening state and clicks the row itself.
        if (minutes.getIntent().getBooleanExtra("open_video_reward", false)) {
            // Removed so later runs do not open the video again.
            minutes.getIntent().removeExtra("open_video_reward");
            if (ad != null) {
                GetMinutes.getVideoRewardText(minutes).setText(minutes.getString(R.string.opening_video));
                GetMinutes.getVideoRewardText(minutes).setEnabled(false);
                GetMinutes.getVideoRewardProgress(minutes).setVisibility(View.VISIBLE);
                GetMinutes.getVideoRewardText(minutes).performClick();
            }
        }
    }
}
