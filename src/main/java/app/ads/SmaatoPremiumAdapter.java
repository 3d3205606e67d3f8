/*
 * Smaato config whose fallback lookups use the smaatopremium network name.
 */
package app.ads;

public class SmaatoPremiumAdapter extends SmaatoAdapter {

    public SmaatoPremiumAdapter(String data) {
        super(data);
    }
    
    @Override
    public String getNetworkName() {
        return "smaatopremium";
    }
}
