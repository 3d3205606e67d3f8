package app.ads;

/**
 * Ad ids of the SYMMETRY app: one placeholder per network and placement.
 */
public class AdPlacementConfig implements ValueResolver {

    @Override
    public String resolveValue(String adNetworkName, String placementType) {
        return "YOUR_SYMMETRY_" + adNetworkName + "_" + placementType + "_ID";
    }
}
