/*
 * Builds a JPEG file path named by the current time in the background, creating its parent
 * directories, and then launches the camera on the main thread. The path is stored in the
 * fragment's capturePath and the trigger view is enabled again. The capture intent asks the camera
 * to write to that file's URI. The result goes to the parent fragment when there is one, otherwise
 * to the fragment itself.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;

import java.io.File;

class CameraCaptureTask extends AsyncTask<Void, Void, Pair<Uri, String>> {
	final AttachOptionsFragment fragment;
	final View trigger;

	CameraCaptureTask(AttachOptionsFragment fragment, View trigger) {
		this.fragment = fragment;
		this.trigger = trigger;
	}

	@Override
	protected Pair<Uri, String> doInBackground(Void... voids) {
		// The millisecond timestamp gives each capture its own name, for example tf123.jpg.
		final String pathToFile = Environment.getExternalStorageDirectory().getPath() + String
				.format(fragment.getActivity().getCacheDir() + "/tf%d.jpg", System.currentTimeMillis());
		File photo = new File(pathToFile);
		photo.getParentFile().mkdirs();
		final Uri photoURI = Uri.fromFile(photo);
		return new Pair<>(photoURI, pathToFile);
	}

	@Override
	protected void onPostExecute(Pair<Uri, String> photoTuple) {
		startCameraIntent(photoTuple);
	}

	protected void startCameraIntent(Pair<Uri, String> photoTuple) {
		fragment.capturePath = photoTuple.second;
		trigger.setEnabled(true);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoTuple.first);
		// The result is delivered to the parent fragment when there is one
		if (fragment.getParentFragment() != null) {
			// Both branches use the same request code.
			fragment.getParentFragment().startActivityForResult(intent, 1017);
		} else {
			fragment.startActivityForResult(intent, 1017);
		}
	}
}
