/*
 * Image-load listener for the group details screen that, when loading ends, sets the edit mask
 * drawable on the picture view and hides the loading view. The success flag is ignored, so a
 * failed load also clears the loading indicator.
 */
package app.ads;

import android.view.View;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.GroupDetails;
import com.galvidex.sideline.volley.PingerNetworkImageView;

public class GroupDetailsImageCallback implements PingerNetworkImageView.ImageLoadListener {
    final GroupDetails details;

    public GroupDetailsImageCallback(GroupDetails details) {
        this.details = details;
    }

    @Override
    public void onLoadStarted() {
        // no-op
    }

    @Override
    public void onLoadFinished(boolean b) {
        GroupDetails.getPictureView(details).setImageResource(R.drawable.group_mask_edit);
        GroupDetails.getLoadingView(details).setVisibility(View.GONE);
    }
}
