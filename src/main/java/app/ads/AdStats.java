package app.ads;

import java.util.TimerTask;

/**
 * Times the user's inactivity while an ad is shown: after one ad refresh period without activity
 * it sends 2058, which puts the shown ad to rest.
 */
public class AdStats extends TimerTask {

    public long getTimeout() {
        return AdManager.getInstance().getServerTimestamp();
    }

    @Override
    public void run() {
        RequestService.getInstance().dispatch(2058);
    }
}
