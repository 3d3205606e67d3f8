// Stand-in for the Google mobile ads SDK's native-ad mediation listener and its result.
package app.ads;

public interface MediationAdListener {

    void recordImpression();

    void performClick(String asset, int clickType);

    interface MediationResult {

        void recordImpression();

        void performClick(int clickType);

        void setListener(MediationAdListener listener);
    }
}
