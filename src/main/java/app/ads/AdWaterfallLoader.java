/*
 * Walks an ordered list of ad network requests until one fills. For the head request it resolves
 * network type and timeout, drops networks over their limit, starts the fetch and blocks on a
 * semaphore released by the fetch or a timeout task. It then turns each response into a task and
 * blocks again while that task works. The first complete task's result is returned as the next
 * state, while unfilled networks are recorded and removed. Once the list is empty, a latency
 * report goes out and a WaterfallDispatcher restarts the waterfall.
 */
package app.ads;

import android.location.Location;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Fetches ads via waterfall
 */
public class AdWaterfallLoader extends AdLoader2 {

    private AdConfig config;
    private AdPreferences session;
    private AdConfig2 connectParams;

    /**
     * Consumed from the head as networks fail; it is not copied, so the caller's list shrinks too.
     */
    private List<AdRequest2> adNetworks;

    private WaterfallState waterfallState;

    /**
     * One entry per network tried in this call, attached to reports only when sampling passes.
     */
    private List<AdContext> loadResults;

    public AdWaterfallLoader(AdConfig config, AdPreferences session, List<AdRequest2> adNetworks,
                             WaterfallState waterfallState) {
        this.config = config;
        this.session = session;
        this.connectParams = session.getConnectParams();
        this.adNetworks = adNetworks;
        this.waterfallState = waterfallState;
        this.loadResults = new ArrayList<AdContext>();
    }

    @Override
    public AdLoader2 load() {

        session.clearUnfillAdList(waterfallState.getWaterfall());

        while (adNetworks.size() > 0) {
            AdRequest2 request = adNetworks.get(0);
            // Starts with no permits, so each acquire waits for the fetch, the timeout task or an
            // explicit release.
            Semaphore semaphore = new Semaphore(0, true);

            request.setTargeting(waterfallState);

            request.setNetworkType(resolveNetworkType(session, request.getNetworkType()));
            request.setLoadTime(resolveTimeout(session, request.getLoadTime()));

            // A true first value means the cap for this network and ad type is hit; the network is
            // then dropped before any timer or fetch starts.
            Pair<Boolean, String> isLimitReached = (Pair<Boolean, String>) new AdLimitManager.CheckAdNetworkLimitTask(
                    waterfallState.getAdType().getValue(), request.getNetworkType().getType(), "").process().obj;

            if (isLimitReached.first) {
                AppLogger.getInstance().logDebug(waterfallState.getWaterfall(), "Failing ad: limit has been reached for " + request.getNetworkType());
                recordFailure(request.getNetworkType());
                adNetworks.remove(0);
                continue;
            }

            AppLogger.getInstance().logDebug(waterfallState.getWaterfall(), "Setting " + request.getNetworkType() + " timeout = " + request.getFetchTime());
            // The timeout task releases a permit, so the wait below lasts at most getFetchTime() ms
            // even if the request never answers.
            TimerHolder.getTimer().schedule(new TimeoutTask(semaphore), request.getFetchTime());


            AdSource network = AdNetworkFactory2.create(request);
            if (network != null) {
                network.setSiteId(request.getSessionId(), session.isAdTestMode());
            }

            long timeStartFetch = System.currentTimeMillis();

            AdRequest3 adRequest = AdRequestFactory.create(request.getTargeting().getAdType(), request.getNetworkType());

            if(adRequest != null) {
                adRequest.prepare(config, session, request, network);
                adRequest.load(waterfallState.getAdType(), semaphore);
            } else {
                // No request handler exists for this ad type and network, so a permit is added now
                // and the wait below returns immediately.
                semaphore.release();
            }

            awaitSemaphore(semaphore);

            long timeEndFetch = System.currentTimeMillis();

            List<?> responses = null;

            if(adRequest != null) {
                responses = adRequest.getResponses();
            }

            AdNetwork adNetworkData = new AdNetwork(request.getNetworkType().toString(), "image");
            adNetworkData.setPlacement(request.getClickUrl());


            AdContext adContext = new AdContext(adNetworkData);
            adContext.setTitle(waterfallState.getAdType().getValue());

            if (responses != null) {

                // Drops null entries so the task factory never gets a null response; a copy, as
                // a loader may hand back a fixed-size list (PingerLoader's Arrays.asList).
                responses = new ArrayList<Object>(responses);
                responses.removeAll(Collections.singleton(null));

                for (Object response: responses) {
                    AdLoadTask task = AdLoadTaskFactory.createTask(config, session, request, response, semaphore);

                    AdLoader2 result = task.load();

                    // A null result means the task started nothing; the native and VAST tasks
                    // shown release, or arrange to release, a permit whenever they return
                    // non-null.
                    if(result != null) {
                        awaitSemaphore(semaphore);
                    }

                    // Both checks must pass: a native task with one of three images failed returns
                    // a store task but is not complete, so the next response is tried.
                    if (result != null && task.isComplete()) {
                        waterfallState.setFetchStartTime(System.currentTimeMillis() - waterfallState.getRequestTime());
                        recordResult(adContext, timeStartFetch, timeEndFetch, true);
                        request.setItems(shouldSampleLatency() ? loadResults : null);
                        return result;
                    }
                }
            }

            AppLogger.getInstance().logDebug(waterfallState.getWaterfall(), "Unfill for: " + request.getNetworkType());

            // Reached when there were no responses, only nulls, or no complete task.
            recordResult(adContext, timeStartFetch, timeEndFetch, false);
            recordFailure(request.getNetworkType());
            adNetworks.remove(0);
        }

        sendLatencyReport();

        // The same state object moves on with its attempt count raised and its failed-network set
        // kept.
        return new WaterfallDispatcher(config, session, waterfallState.incrementAttemptCount());
    }

    /**
     * The persisted unfill list keeps repeats, while the state's failed set holds each name once.
     */
    private void recordFailure(AdNetworkType networkType) {
        List<String> unfilledAds = session.getUnfillAdList(waterfallState.getWaterfall());
        unfilledAds.add(networkType.getType());
        waterfallState.addFailedNetwork(networkType.getType());
        session.setUnfillAdList(waterfallState.getWaterfall(), unfilledAds);
    }

    /**
     * price holds the fetch time and cpm the time since the fetch ended, both in seconds, so a
     * 1500 ms fetch gives 1.5; enabled is true only for reward video, and count is 1 on fill.
     */
    private void recordResult(AdContext adContext, long timeStartFetch, long timeEndFetch, boolean isSuccess) {
        adContext.setEnabled(waterfallState.getWaterfall() == WaterfallType.VIDEO_REWARD);
        adContext.setPrice((timeEndFetch - timeStartFetch) / 1000d);
        adContext.setCpm((System.currentTimeMillis() - timeEndFetch) / 1000d);
        adContext.setCount(isSuccess ? 1 : 0);
        loadResults.add(adContext);
    }

    /**
     * The network named in the AdPreferences singleton wins only if the device info allows it for
     * this ad type and it parses; otherwise the default stands.
     */
    private AdNetworkType resolveNetworkType(AdPreferences session, AdNetworkType defaultNetworkType) {

        String externallyRequestedNetwork = AdPreferences.getInstance().getAdNetwork();

        if(externallyRequestedNetwork != null) {
            Collection<String> allowedNetworks = AdManager.getInstance().getDeviceInfo().getNetworks(waterfallState.getAdType());
            if(allowedNetworks.contains(externallyRequestedNetwork)) {
                AdNetworkType result = AdNetworkType.parseAdNetworkType(externallyRequestedNetwork);
                return result == null ? defaultNetworkType : result;
            }
        }

        return defaultNetworkType;
    }

    /**
     * A configured value is multiplied by 1000, so 30 becomes 30000; a zero value, missing params
     * or an unlisted waterfall such as banner or reward video falls back to defaultTimeout.
     */
    private long resolveTimeout(AdPreferences session, long defaultTimeout) {
        long timeout = 0;

        AdConfig2 adConfig2 = session.getConnectParams();

        switch (waterfallState.getWaterfall()) {
            case LREC:
            case LREC_VAST_CACHE:
                timeout = adConfig2 == null ? 0 : adConfig2.getRefreshTime();
                break;
            case FULL_SCREEN:
            case FULL_SCREEN_VAST_CACHE:
                timeout = adConfig2 == null ? 0 : adConfig2.getFsTimeout();
                break;
            case NATIVE_AD:
                timeout = session.getNativeAdMinDisplayTime();
                break;
        }

        if(timeout != 0) {
            return timeout * 1000;
        }

        return defaultTimeout;
    }

    /**
     * A new float in [0, 1) is drawn on each call, so a rate of 0.25 passes about one call in four
     * and a rate of 0 never passes.
     */
    private boolean shouldSampleLatency() {
        float random = new Random().nextFloat();
        AppLogger.getInstance().logWarn(waterfallState.getWaterfall(), "Stored latency sampling rate: " + AdManager.getInstance().getServerScore() + ". Generated float: " + random);
        return random < this.connectParams.getLatencySamplingRate();
    }

    /**
     * Reports the failed pass with the unfill list, latency since the request time and a
     * zero-default display timeout; the attempt count plus one is sent, so the first exhausted
     * pass reports 1.
     */
    private void sendLatencyReport() {

        Pair<Location, LocationTracker.DataSource> location = AdManager.getInstance().getBestBestLocationPair();

        ImpressionRequest request = new ImpressionRequest("", waterfallState.getAdType(), "",
                shouldSampleLatency() ? loadResults : null);

        request.setUnfilled(session.getUnfillAdList(waterfallState.getWaterfall()));
        request.setWfFailed(true);
        request.setWfFailedNum(waterfallState.getAttemptCount() + 1);
        request.setWfLatency(System.currentTimeMillis() - waterfallState.getRequestTime());
        request.setLocation(location.first, location.second);
        request.setWfDisplayTime(resolveTimeout(session, 0));

        request.start();
    }

    /**
     * An interrupt is only printed; the caller then carries on without a permit as though the wait
     * had ended.
     */
    private void awaitSemaphore(Semaphore semaphore) {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class TimeoutTask extends TimerTask {

        private Semaphore semaphore;

        public TimeoutTask(Semaphore semaphore) {
            this.semaphore = semaphore;
        }

        @Override
        public void run() {
            semaphore.release();
        }
    }
}
