/*
 * Parses an AiMatch native (INA) reply into a NativeAd, or into a redirect Pair for a follow-up
 * request. There are two modes. The size "ina" constructor asks AiMatch directly. The url/ina
 * constructor repeats a request against a redirect URL and merges the pixels of the earlier ina
 * object into the result. handleBody reads "Type": a redirect returns at once, while other types
 * fill impression, click and, for conversation ads, media lists, and reject the ad when a required
 * tracker list ends up empty. JSON parse errors set msg.obj to null instead of throwing.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.millennialmedia.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InaNativeAdRequest extends AiMatchAdRequest {
    public InaNativeAdRequest() {
        // Reuses the AiMatch query path, adding "/size=ina" so the server returns the native
        // format.
        super(2075);
        setSize("ina");
    }

    public InaNativeAdRequest(String url, JSONObject ina) {
        super(2088);
        // Sets the inherited url directly instead of building it from the query, and marks the
        // request so handleBody merges pixels from ina.
        this.url = url;
        this.ina = ina;
        hasIna = true;
    }

    @Override
    protected void handleBody(String body, Message msg) throws RequestException {
        NativeAd ad = null;
        // Only the first mode strips trailing commas, e.g. "[1, 2, ]" becomes "[1, 2]" before JSON
        // parsing.
        if (!hasIna) {
            // remove trailing commas in js array.
            body = body.replaceAll(",(\\s)*\\]", "]");
        }

        try {
            JSONObject jsonAd = new JSONObject(body);

            List<AdRequestRecord> messages = new ArrayList<AdRequestRecord>();
            List<String> clickTrackers = new ArrayList<String>();
            List<String> impressions = new ArrayList<String>();
            List<String> impressionsUnique = new ArrayList<String>();

            String type = AdUtils.getString(jsonAd, "Type");
            // Matching is case-insensitive against the enum labels.
            InaType inaType = InaType.parseInaType(type);
            // A missing type, or one that matches no InaType, leaves inaType null and is rejected.
            if (inaType == null) {
                throw new RequestException("Unknown type: " + type);
            } else if (inaType == InaType.REDIRECT) {
                String url = AdUtils.getString(jsonAd, "Redirect_URL");
                // Only spaces are escaped, so "a b" becomes "a%20b"; other characters pass through
                // unchanged.
                url = url.replace(" ", "%20"); // Escape spaces in the url.
                // The pair holds the same (url, JSON) values that the second constructor takes.
                msg.obj = new Pair<String, JSONObject>(url, jsonAd);
                return;
            }

            // Build our ad object.
            ad = new NativeAd(AdUtils.getString(jsonAd, "Icon"),
                    AdUtils.getString(jsonAd, "Name"),
                    AdUtils.getString(jsonAd, "Text"));
            // optString gives empty labels, not null, when these keys are absent.
            ad.setSponsorLabel(jsonAd.optString("Sponsored_Label"));
            ad.setButtonLabel(jsonAd.optString("Button_Label"));

            // Set up pixels.
            ad.setMediaList(messages);
            ad.setImpressionUrls(impressions);
            ad.setUniqueImpressionUrls(impressionsUnique);
            ad.setClickTrackingUrls(clickTrackers);

            // Grab pixels.
            impressions.addAll(AdUtils.toStringList(jsonAd.optJSONArray("Impression_Pixels")));
            impressionsUnique.addAll(AdUtils.toStringList(jsonAd.optJSONArray("Impression_Unique_Pixels")));

            // Pixels from the earlier ina object are added after the reply's own, so both sets are
            // kept and duplicates are not removed.
            if (hasIna) {
                // Extra pixels from the ina object.
                impressions.addAll(AdUtils.toStringList(ina.optJSONArray("Impression_Pixels")));
                impressionsUnique.addAll(AdUtils.toStringList(ina.optJSONArray("Impression_Unique_Pixels")));

                // Click pixels.
                clickTrackers.addAll(AdUtils.toStringList(ina.optJSONArray("Click_Pixels")));
            }

            // Click pixels
            if (inaType != InaType.EXPAND_TO_CONVERSATION) {
                clickTrackers.addAll(AdUtils.toStringList(jsonAd.optJSONArray("Click_Pixels")));
                if (clickTrackers.size() == 0) {
                    throw new RequestException("Click_Pixels is empty");
                }
            }

            // Build clickUrl.
            if (inaType == InaType.INSTALL) {
                ad.setClickUrl("https://play.google.com/store/apps/details?id=" + AdUtils.getString(jsonAd, "Store_ID"));
            } else if (inaType == InaType.INSTALL_WITH_DEEP_LINK) {
                ad.setClickUrl(AdUtils.getString(jsonAd, "Pinger_Deep_Link"));
            }
            // The HTML5 canvas type takes its click URL from Html_Content or Pinger_Deep_Link
            // through AdUtils.getFirstString.
            if (inaType == InaType.EXPAND_TO_HTML5_CANVAS) {
                ad.setClickUrl(AdUtils.getFirstString(jsonAd, "Html_Content", "Pinger_Deep_Link"));
            }

            // Create conversation ad.
            if (inaType == InaType.EXPAND_TO_CONVERSATION) {
                // For conversation ads, interaction pixels take the place of click pixels; ina
                // click pixels added earlier also count toward the non-empty check.
                clickTrackers.addAll(AdUtils.toStringList(jsonAd.optJSONArray("Interaction_Pixels")));

                if (hasIna) {
                    clickTrackers.addAll(AdUtils.toStringList(ina.optJSONArray("Interaction_Pixels")));
                }

                if (clickTrackers.size() == 0) {
                    throw new RequestException("Click_Pixels is empty");
                }

                // Large image, video and message are each optional. Once one is present, it needs
                // at least one tracker, or the whole ad is rejected.
                String picUrl = jsonAd.optString("Large_Image");
                if (!TextUtils.isEmpty(picUrl)) {
                    AdRequestRecord media = new AdRequestRecord(null, picUrl);
                    media.setAdId(AdUtils.getFirstString(jsonAd, "Large_Image_Click_URL", "Large_Image_Pinger_Deep_Link"));

                    List<String> tags = new ArrayList<String>();
                    tags.addAll(AdUtils.toStringList(jsonAd.optJSONArray("Large_Image_Click_Trackers")));
                    if (hasIna) {
                        tags.addAll(AdUtils.toStringList(ina.optJSONArray("Large_Image_Click_Trackers")));
                    }
                    media.setTags(tags);
                    if (tags.size() == 0) {
                        throw new RequestException("Message_Click_Trackers is empty");
                    }
                    messages.add(media);

                    // Every media branch sets the same icon and title, so it is enough for any one
                    // branch to run.
                    ad.setMediaPageIcon(ad.getIcon());

                    ad.setMediaPageTitle(ad.getName());
                }

                String videoUrl = jsonAd.optString("Video_Preview_Image");
                if (!TextUtils.isEmpty(videoUrl)) {
                    // Reads the preview image again with getString, although its value was already
                    // read into videoUrl.
                    AdRequestRecord media = new AdRequestRecord(null, AdUtils.getString(jsonAd, "Video_Preview_Image"));
                    media.setAdId(AdUtils.getString(jsonAd, "Video_URL"));

                    List<String> tags = new ArrayList<String>();
                    tags.addAll(AdUtils.toStringList(jsonAd.optJSONArray("Video_Click_Trackers")));
                    if (hasIna) {
                        tags.addAll(AdUtils.toStringList(ina.optJSONArray("Video_Click_Trackers")));
                    }
                    media.setTags(tags);
                    if (tags.size() == 0) {
                        throw new RequestException("Message_Click_Trackers is empty");
                    }
                    messages.add(media);

                    ad.setMediaPageIcon(ad.getIcon());

                    ad.setMediaPageTitle(ad.getName());
                }

                String appMessage = jsonAd.optString("Message");
                if (!TextUtils.isEmpty(appMessage)) {
                    // A message entry carries text only; its image argument is null.
                    AdRequestRecord media = new AdRequestRecord(appMessage, null);
                    media.setAdId(AdUtils.getFirstString(jsonAd, "Message_Click_URL", "Message_Pinger_Deep_Link"));

                    List<String> tags = new ArrayList<String>();
                    tags.addAll(AdUtils.toStringList(jsonAd.optJSONArray("Message_Click_Trackers")));
                    if (hasIna) {
                        tags.addAll(AdUtils.toStringList(ina.optJSONArray("Message_Click_Trackers")));
                    }
                    media.setTags(tags);
                    if (tags.size() == 0) {
                        throw new RequestException("Message_Click_Trackers is empty");
                    }
                    messages.add(media);

                    ad.setMediaPageIcon(ad.getIcon());

                    ad.setMediaPageTitle(ad.getName());
                }
            }
        } catch (JSONException e) {
            // JSON errors leave msg.obj null instead of throwing. RequestException thrown above
            // still propagates to the caller.
            e.printStackTrace();
            ad = null;
        } catch (JsonParseException e) {
            e.printStackTrace();
            ad = null;
        }

        msg.obj = ad;
    }

    @Override
    protected String getErrorMessage() {
        return "AiMatch native ad not filled.";
    }

    /**
     * Maps the server's "Type" strings to how the ad is built and clicked.
     */
    enum InaType {
        INSTALL("Install"),
        INSTALL_WITH_DEEP_LINK("Install_With_Deep_Link"),
        EXPAND_TO_CONVERSATION("Expand_To_Conversation"),
        EXPAND_TO_HTML5_CANVAS("Expand_To_HTML5_Canvas"),
        REDIRECT("Inbox_Native_Redirect");

        private String type;

        InaType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * A null label matches nothing, because equalsIgnoreCase(null) is false, so the method
         * returns null.
         */
        public static InaType parseInaType(String label) {
            for (InaType source : InaType.values()) {
                if (source.getType().equalsIgnoreCase(label)) {
                    return source;
                }
            }

            return null;
        }

    }

    /**
     * Set only by the second constructor, so every read is guarded by hasIna.
     */
    private JSONObject ina;
    private boolean hasIna;
}
