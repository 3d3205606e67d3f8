/*
 * Ad network entry whose resolver lookups use the name googleAdExchange.
 */
package app.ads;

public class GoogleAdExchangeAdNetwork extends AdNetwork {

    public GoogleAdExchangeAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "googleAdExchange";
    }
}
