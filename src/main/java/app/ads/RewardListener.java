package app.ads;

/**
 * Callback that receives a Reward; with one abstract method it is a functional interface, so a
 * lambda can implement it.
 */
public interface RewardListener {
    void onReward(Reward reward);
}
