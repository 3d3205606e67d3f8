// Stand-in for the Google mobile ads SDK's listener of an ad's transparent-background message.
package app.ads;

public interface TransparentBackgroundListener {

    void setTransparentBackground(boolean transparent);
}
