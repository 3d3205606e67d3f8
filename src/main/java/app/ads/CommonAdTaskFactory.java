/*
 * Builds the task for rectangle and full-screen responses: both VAST networks get a VastCheckTask,
 * with the response cast to AdResponse, and any other network type triggers the assertion and
 * yields null.
 */
package app.ads;

import java.util.concurrent.Semaphore;

public class CommonAdTaskFactory {

    public static <T> AdLoadTask createCommonTask(AdConfig config, AdPreferences session,
                                                  AdRequest2 adNetwork, T data,
                                                  Semaphore semaphore) {

        switch (adNetwork.getNetworkType()) {
            case VASTAiMatch:
            case VASTNexage:
                return new VastCheckTask(config, session, adNetwork, (AdResponse) data, semaphore);

            default:
                Assertions.check(BuildFlags.debug, "Unhandled common ad network = " + adNetwork.getNetworkType());
        }

        return null;
    }
}
