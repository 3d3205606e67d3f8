/*
 * Fixed table of ad ids, keyed first by network name and then by placement type, that
 * AdIdLookupFactory returns for TFA, TFVA, PPA and SIDELINE. The constructor builds it with one
 * scratch map: each block puts one network's entries, and putMap stores a copy under the network
 * name and clears the scratch map for the next block. resolveValue returns the placement's own id
 * when there is one, and otherwise the network's all_screens id.
 */
package app.ads;

import java.util.HashMap;
import java.util.Map;

public class PhoneAdIdMap implements ValueResolver {

    /**
     * Outer keys are case-sensitive network names, so a lookup must spell them exactly as they are
     * put here, e.g. aiMatch.
     */
    private Map<String, Map<String, String>> adIdsByNetwork;

    public PhoneAdIdMap() {

        Map<String, String> emptyAdIdMap = new HashMap<>();
        adIdsByNetwork = new HashMap<>();

        // openx has no all_screens entry, so any placement other than these three resolves to
        // null.
        emptyAdIdMap.put("banner", "YOUR_OPENX_BANNER_AD_UNIT_ID");
        emptyAdIdMap.put("lrec", "YOUR_OPENX_LREC_AD_UNIT_ID");
        emptyAdIdMap.put("fullscreen", "YOUR_OPENX_FULLSCREEN_AD_UNIT_ID");
        putMap("openx", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_VERVE_PARTNER_KEYWORD");
        emptyAdIdMap.put("portal", "YOUR_VERVE_PORTAL");
        // Stored as a string; VerveAdNetwork reads it through the category key.
        emptyAdIdMap.put("category", "22");
        putMap("verve", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_INNERACTIVE_APP_ID");
        putMap("inneractive", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_ATT_APP_KEY");
        putMap("att", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_INMOBI_APP_ID");
        putMap("inmobi", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_JUMPTAP_PUBLISHER_ID");
        emptyAdIdMap.put("site", "YOUR_JUMPTAP_SITE_ID");
        emptyAdIdMap.put("spot_banner", "YOUR_JUMPTAP_BANNER_SPOT_ID");
        emptyAdIdMap.put("spot_rect", "YOUR_JUMPTAP_RECT_SPOT_ID");
        putMap("jumptap", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_SMAATO_PUBLISHER_ID");
        emptyAdIdMap.put("banner", "YOUR_SMAATO_BANNER_ADSPACE_ID");
        emptyAdIdMap.put("lrec", "YOUR_SMAATO_LREC_ADSPACE_ID");
        putMap("smaato", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_SMAATO_PUBLISHER_ID");
        emptyAdIdMap.put("banner", "YOUR_SMAATO_PREMIUM_BANNER_ADSPACE_ID");
        putMap("smaatopremium", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_NEXAGE_DCN");
        emptyAdIdMap.put("banner", "banner");
        emptyAdIdMap.put("lrec", "mediumrec");
        putMap("nexage", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_NEXAGE_PERFORMANCE_DCN");
        emptyAdIdMap.put("banner", "banner");
        putMap("nexageperformance", emptyAdIdMap);

        // Reuses the nexage DCN but with VAST slot names for lrec and fullscreen; banner has no
        // entry and falls back to the DCN.
        emptyAdIdMap.put("all_screens", "YOUR_NEXAGE_DCN");
        emptyAdIdMap.put("lrec", "mediumrec_vast_video");
        emptyAdIdMap.put("fullscreen", "fullscreen_vast_video");
        putMap("vastnexage", emptyAdIdMap);

        // Neither Millennial block has all_screens, so unlisted placements resolve to null.
        emptyAdIdMap.put("banner", "YOUR_MILLENNIAL_BANNER_APID");
        emptyAdIdMap.put("lrec", "YOUR_MILLENNIAL_LREC_APID");
        emptyAdIdMap.put("fullscreen", "YOUR_MILLENNIAL_FULLSCREEN_APID");
        putMap("millennial", emptyAdIdMap);

        emptyAdIdMap.put("banner", "YOUR_MILLENNIAL_PERFORMANCE_BANNER_APID");
        emptyAdIdMap.put("fullscreen", "YOUR_MILLENNIAL_PERFORMANCE_FULLSCREEN_APID");
        putMap("millennialPerformance", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_MOPUB_AD_UNIT_ID");
        putMap(AdNetworkType.Mopub.getType(), emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_AIMATCH_SITE_ID");
        emptyAdIdMap.put("banner", "Inbox");
        emptyAdIdMap.put("lrec", "Conversation_LREC");
        emptyAdIdMap.put("fullscreen", "Full_Screen_Post_Call");
        putMap(AdNetworkType.AiMatch.getType(), emptyAdIdMap);

        // vastaimatch keeps aiMatch's site id but has no banner entry, so banner falls back to
        // that site id.
        emptyAdIdMap.put("all_screens", "YOUR_AIMATCH_SITE_ID");
        emptyAdIdMap.put("lrec", "Conversation_LREC_VAST");
        emptyAdIdMap.put("fullscreen", "Full_Screen_Post_Call_VAST");
        putMap(AdNetworkType.VASTAiMatch.getType(), emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_AMAZON_APP_KEY");
        putMap("amazon", emptyAdIdMap);

        emptyAdIdMap.put("banner", "YOUR_ADX_BANNER_AD_UNIT_ID");
        emptyAdIdMap.put("lrec", "YOUR_ADX_LREC_AD_UNIT_ID");
        emptyAdIdMap.put("fullscreen", "YOUR_ADX_FULLSCREEN_AD_UNIT_ID");
        putMap("googleAdExchange", emptyAdIdMap);

        emptyAdIdMap.put("banner", "Native_Banner_Yahoo");
        emptyAdIdMap.put("fullscreen", "fullscreen");
        emptyAdIdMap.put("lrec", "INA_MR_Yahoo");
        putMap("flurry", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_RUBICON_ACCOUNT_ID");
        emptyAdIdMap.put("site", "YOUR_RUBICON_SITE_ID");
        emptyAdIdMap.put("spot_banner", "YOUR_RUBICON_ZONE_ID");
        emptyAdIdMap.put("spot_rect", "YOUR_RUBICON_ZONE_ID");
        emptyAdIdMap.put("spot_fullscreen", "YOUR_RUBICON_ZONE_ID");
        // Stored under Rubicon with a capital R, which a lookup must match exactly.
        putMap("Rubicon", emptyAdIdMap);
    }

    /**
     * Copying before clearing matters: if emptyMap itself were stored, every network would share
     * one map that ends up empty.
     */
    private void putMap(String adNetwork, Map<String, String> emptyMap) {
        adIdsByNetwork.put(adNetwork, new HashMap<>(emptyMap));

        emptyMap.clear();
    }

    @Override
    public String resolveValue(String adNetworkName, String placementType) {

        Map<String, String> adsIdsOfAdNetwok = adIdsByNetwork.get(adNetworkName);

        // Example: ("nexage", "lrec") returns mediumrec, while ("nexage", "fullscreen") has no
        // entry and returns YOUR_NEXAGE_DCN; a network name not put above gives a null inner map
        // and this call throws.
        if (adsIdsOfAdNetwok.get(placementType) != null) {
            return adsIdsOfAdNetwok.get(placementType);
        }

        return adsIdsOfAdNetwok.get("all_screens");
    }
}
