/*
 * Fixed table of ad ids, keyed by network name and then by placement type, that AdIdLookupFactory
 * returns for the seven chat types. The constructor fills one scratch map per network, and putMap
 * stores a copy of it and clears it for the next block. resolveValue returns the placement's own
 * id, or else the network's all_screens id.
 */
package app.ads;

import java.util.HashMap;
import java.util.Map;

public class GifChatAdIdMap implements ValueResolver {

    private Map<String, Map<String, String>> adIdsByNetwork;

    public GifChatAdIdMap() {

        Map<String, String> emptyAdIdMap = new HashMap<>();
        adIdsByNetwork = new HashMap<>();

        emptyAdIdMap.put("all_screens", "YOUR_GIFCHAT_INMOBI_APP_ID");
        putMap("inmobi", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_JUMPTAP_PUBLISHER_ID");
        emptyAdIdMap.put("site", "YOUR_GIFCHAT_JUMPTAP_SITE_ID");
        emptyAdIdMap.put("spot_banner", "YOUR_GIFCHAT_JUMPTAP_BANNER_SPOT_ID");
        putMap("jumptap", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_SMAATO_PUBLISHER_ID");
        emptyAdIdMap.put("banner", "YOUR_GIFCHAT_SMAATO_BANNER_ADSPACE_ID");
        putMap("smaato", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_GIFCHAT_NEXAGE_DCN");
        emptyAdIdMap.put("banner", "banner");
        putMap("nexage", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_GIFCHAT_AIMATCH_SITE_ID");
        emptyAdIdMap.put("banner", "Inbox");
        putMap("aiMatch", emptyAdIdMap);

        emptyAdIdMap.put("all_screens", "YOUR_INNERACTIVE_APP_ID");
        putMap("inneractive", emptyAdIdMap);

    }

    /**
     * Clearing after the copy keeps each network's entries from carrying into the next block.
     */
    private void putMap(String adNetwork, Map<String, String> emptyMap) {
        adIdsByNetwork.put(adNetwork, new HashMap<>(emptyMap));

        emptyMap.clear();
    }

    @Override
    public String resolveValue(String adNetworkName, String placementType) {

        Map<String, String> adsIdsOfAdNetwok = adIdsByNetwork.get(adNetworkName);

        // adNetworkName must be a key put above, or the inner map is null and this throws; e.g.
        // ("nexage", "lrec") has no lrec entry and returns YOUR_GIFCHAT_NEXAGE_DCN.
        if (adsIdsOfAdNetwok.get(placementType) != null) {
            return adsIdsOfAdNetwok.get(placementType);
        }

        return adsIdsOfAdNetwok.get("all_screens");
    }
}
