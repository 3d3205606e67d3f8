/*
 * Requests OpenX in-feed native ads at 800x600, from the live endpoint or, once demo mode is set,
 * from the demo endpoint. An image URL field is requested unless the network is OpenXAction.
 * handleBody turns each entry of ads.ad into a NativeAd built from the first creative's media and
 * tracking objects. Action ads get an Install button and a store click URL; other ads get a media
 * page with an image record and a description record that share the click trackers. The resulting
 * list is placed in msg.obj.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenXNativeAdRequest extends OpenXRequest2 {

  private AdNetworkType network;
  private final String liveUrl = "http://us-ads.openx.net/ma/1.0/arj";
  private final String demoUrl = "http://oxdemo-d.openxenterprise.com/ma/1.0/arj";
  private final String notFilledMessage = "OpenX native ad not filled.";


  public OpenXNativeAdRequest(String appKey, AdNetworkType network) {
    super(2089, appKey);
    this.url = liveUrl;
    this.network = network;
    addParam("tp.nt.type", "in-feed");
    addParam("tp.nt.imagew", "800");
    addParam("tp.nt.imageh", "600");
    if (network == AdNetworkType.OpenXAction) {
      addParam("tp.nt.reqfields", "actorimage,title,body,objectstoreurl");
    } else {
      addParam("tp.nt.reqfields", "actorimage,title,body,objectstoreurl,imgurl");
    }
  }

  @Override
  public void setDemoMode(boolean demoMode) {
    // Passing false keeps whichever URL is already set; it does not switch back to live.
    if (demoMode) this.url = demoUrl;
  }

  @Override
  protected void handleBody(String response, Message msg) throws RequestException {
    List<NativeAd> ads = new ArrayList<NativeAd>();
    try {
      JSONObject json = new JSONObject(response);
      JSONArray array = json.getJSONObject("ads").getJSONArray("ad");
      for (int i = 0; i < array.length(); i++) {
        // Only the first creative of each ad is read.
        JSONObject obj = array.getJSONObject(i).getJSONArray("creative").getJSONObject(0);
        JSONObject media = obj.getJSONObject("media");
        JSONObject tracking = obj.getJSONObject("tracking");

        LinkedList<String> clktrackers = new LinkedList<String>();
        LinkedList<String> imptrackers = new LinkedList<String>();
        NativeAd nad = new NativeAd(AdUtils.getString(media, "actorimage"),
                AdUtils.getString(media, "title"), AdUtils.getString(media, "body"));
        nad.setImpressionUrls(imptrackers);

        // The required click and impression URLs come first in their lists, and the optional
        // clickurl and impr values follow them.
        clktrackers.add(AdUtils.getString(tracking, "click"));
        imptrackers.add(AdUtils.getString(tracking, "impression"));

        if (tracking.has("clickurl")) {
          clktrackers.add(tracking.getString("clickurl"));
        }
        if (tracking.has("impr")) {
          imptrackers.add(tracking.getString("impr"));
        }

        if (network == AdNetworkType.OpenXAction) {
          nad.setButtonLabel("Install");
          nad.setClickUrl(AdUtils.getString(media, "objectstoreurl"));
          nad.setClickTrackingUrls(clktrackers);
        } else {
          nad.setMediaPageIcon(AdUtils.getString(media, "actorimage"));
          nad.setMediaPageTitle(AdUtils.getString(media, "title"));
          List<AdRequestRecord> list = new ArrayList<AdRequestRecord>();
          // The image record points to the video URL when one is present and to the store URL
          // otherwise; the description record always points to the store URL.
          AdRequestRecord imgRec = new AdRequestRecord(null, AdUtils.getString(media, "imgurl"));
          imgRec.setTags(clktrackers);
          if (media.has("videourl")) {
            imgRec.setAdId(AdUtils.getString(media, "videourl"));
          } else {
            imgRec.setAdId(AdUtils.getString(media, "objectstoreurl"));
          }
          list.add(imgRec);

          AdRequestRecord descRec;
          descRec = new AdRequestRecord(AdUtils.getString(media, "body"), null);
          descRec.setTags(clktrackers);
          descRec.setAdId(AdUtils.getString(media, "objectstoreurl"));
          list.add(descRec);
          nad.setMediaList(list);
        }
        ads.add(nad);
      }
    } catch (JSONException e) {
      // A JSON error stops the loop, but the ads parsed before it are still returned. A body that
      // cannot be parsed at all leaves the list empty.
      e.printStackTrace();
    }


    msg.obj = ads;
  }

  @Override
  protected String getNoFillMessage() {
    return "OpenX native ad not filled.";
  }

}
