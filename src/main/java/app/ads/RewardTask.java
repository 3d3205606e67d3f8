/*
 * Ad task that reports a granted reward by sending a reward_v4vc event through adManager's event
 * sender. The event carries the reward name, the amount and the ad info. The session closing task
 * is handed to the AdTask constructor.
 */
package app.ads;

class RewardTask extends AdTask {
    final EventSender session;
    final String rewardName;
    final int amount;
    final AdInfo adInfo;

    RewardTask(EventSender session, EventSender sessionClosingTask, String rewardName, int amount, AdInfo adInfo) {
        super(sessionClosingTask);
        this.session = session;
        this.rewardName = rewardName;
        this.amount = amount;
        this.adInfo = adInfo;
    }

    @Override
    void execute() {
        // The parameter keys v4vc_name and v4vc_amount go in the event under those exact names.
        EventData.ParameterMap map = new EventData.ParameterMap();
        map.set("v4vc_name", rewardName);
        map.set("v4vc_amount", amount);
        adManager.eventSender.sendEvent("reward_v4vc", map, adInfo);
    }
}
