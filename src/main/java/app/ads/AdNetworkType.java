/*
 * Enumerates ad networks, each with a type string used as its lookup name; parsing matches those
 * strings ignoring case.
 */
package app.ads;

/**
 * All the different ad networks.
 */
public enum AdNetworkType {

    Pinger("pinger"),
    AppLift("AppLift"),
    TripleLift("TripleLift"),
    Mopub("mopub"),
    AiMatch("aiMatch"),
    InMobiAction("inMobiAction"),
    InMobiStory("inMobiStory"),
    AdColony("adcolony"),
    TapJoy("tapjoy"),
    OpenXAction("openxAction"),
    OpenXStory("openxStory"),
    Flurry("flurry"),
    VASTNexage("vastnexage"),
    VASTAiMatch("vastaimatch")
    ;

    private String type;

    AdNetworkType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static AdNetworkType parseAdNetworkType(String adNetworkType) {
        for (AdNetworkType adNetwork : values()) {
            // Returns the first constant in declaration order whose type string matches, e.g.
            // "MOPUB" gives Mopub; a null argument never matches.
            if (adNetwork.getType().equalsIgnoreCase(adNetworkType)) {
                return adNetwork;
            }
        }

        // No match leads here; null is returned whenever the check returns.
        Preconditions.checkArgument(BuildFlags.DEBUG, "Invalid adNetworkType: " + adNetworkType);
        return null;
    }


}
