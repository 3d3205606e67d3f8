package app.ads;

/**
 * Holds a reward outcome: a granted flag, a currency name and an amount. toString formats only
 * granted rewards.
 */
public class Reward {
    boolean granted;
    String currency;
    int amount;
    
    public Reward(boolean granted, String currency, int amount) {
        this.granted = granted;
        this.currency = currency;
        this.amount = amount;
    }
    
    public boolean isGranted() {
        return granted;
    }
    
    public String getCurrency() {
        return currency;
    }
    
    public int getAmount() {
        return amount;
    }
    
    @Override
    public String toString() {
        // Currency "coins" with amount 5 gives "coins:5". When granted is false, currency and
        // amount are ignored.
        if (granted) return currency + ":" + amount;
        return "no reward";
    }
}
