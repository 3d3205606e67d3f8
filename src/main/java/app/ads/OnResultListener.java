/*
 * Callback that receives a single Emoji result.
 */
package app.ads;

public interface OnResultListener{
    public void onResult(Emoji emoji);
}
