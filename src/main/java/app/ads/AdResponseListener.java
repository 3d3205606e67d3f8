/*
 * Callback that reports, for each AdInfo, whether the ad became ready or failed.
 */
package app.ads;

public interface AdResponseListener {
    
    public void onAdReady(AdInfo adInfo);
    
    public void onAdFailed(AdInfo adInfo);

}
