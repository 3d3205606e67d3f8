package app.ads;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Resolves the file path of a picked image and hands it to the fragment's
 * response listener, or null if the path is not a valid picture.
 */
class PickImageTask extends AsyncTask<Void, Void, String> {

    private final Intent intent;
    /**
     * The fragment is held until the task finishes.
     */
    private final AttachOptionsFragment fragment;

    PickImageTask(AttachOptionsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    /**
     * Runs off the UI thread. An invalid path is delivered as null rather than dropped.
     */
    protected String resolvePicturePath(final Void... params) {
        final String path = PhoneUtils.getPath(fragment.getActivity(), intent.getData());
        if (PhoneUtils.isValidPicturePath(path)) {
            return path;
        } else {
            return null;
        }
    }

    protected void deliverPicture(final String path) {
        // The listener is read at delivery time, not when the task was created.
        Preconditions.check(BuildFlags.DEBUG && fragment.responseListener != null, "Response listener is null");

        fragment.responseListener.onAction(MessageAction.ATTACH_PICTURE, path);
    }

    protected String doInBackground(final Void... params) {
        return resolvePicturePath(params);
    }

    protected void onPostExecute(final String path) {
        deliverPicture(path);
    }
}
