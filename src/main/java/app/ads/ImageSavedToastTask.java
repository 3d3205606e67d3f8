package app.ads;

import android.widget.Toast;

/**
 * Tells the user, on the UI thread, that an ad's image is being saved.
 */
public class ImageSavedToastTask implements Runnable {
    private final AdManager manager;

    public ImageSavedToastTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast.makeText(manager.getAppConfig().getActivity(), AppResources.StringRes.image_saved_shortly, Toast.LENGTH_SHORT).show();
    }
}
