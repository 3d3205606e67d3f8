/*
 * Ad request contract: prepare configures a request from config, preferences, request and source;
 * load starts it with a semaphore; getResponses returns the results.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.List;
import java.util.concurrent.Semaphore;

public interface AdRequest3<RequestResponse>
{
    List<RequestResponse> getResponses();
    
    void load(final AdView.AdType p0, final Semaphore p1);
    
    void prepare(final AdConfig p0, final AdPreferences p1, final AdRequest2 p2, final AdSource p3);
}
