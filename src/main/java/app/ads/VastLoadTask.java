/*
 * Loads a VAST ad for a VASTView on a background thread. loadVast parses the URL with a VastParser
 * limited by the view's media selector and returns the error with the parsed ad. handleResult runs
 * on the UI thread and either loads the picked media file into the view or reports the error to
 * the view's listener.
 */
package app.ads;

import android.os.AsyncTask;
import android.util.Pair;

import com.galvidex.adlib.vast.VASTView;

public class VastLoadTask extends AsyncTask<Void, Void, Pair<VastError, VastAd>> {

  final VASTView view;
  final String vastUrl;

  public VastLoadTask(VASTView view, String vastUrl) {
    this.view = view;
    this.vastUrl = vastUrl;
  }

  @Override
  protected Pair<VastError, VastAd> doInBackground(Void... params) {
    return loadVast(params);
  }

  @Override
  protected void onPostExecute(Pair<VastError, VastAd> vastAdPair) {
    handleResult(vastAdPair);
  }

  protected Pair<VastError, VastAd> loadVast(Void... params) {

    MediaFileSelector selector = VASTView.maxMediaSizeOf(view);
    VastParser parser = new VastParser(selector);
    VastError err = parser.parse(vastUrl);

    return new Pair<VastError, VastAd>(err, parser.getAd());
  }

  protected void handleResult(Pair<VastError, VastAd> result) {

    // Only ERROR_NONE leads to loading media. Any other error goes to the listener, and is dropped
    // when no listener is set.
    if (result.first == VastError.ERROR_NONE) {
      VASTView.loadMediaFile(view, result.second.getPickedMediaFileURL(), result.second);
    } else {
      if (VASTView.getListener(view) != null) {
        VASTView.getListener(view).onAdError(view, result.first);
      }
    }
  }
}
