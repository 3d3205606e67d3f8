// Stand-in for the Google mobile ads SDK's holder of a mediation adapter (carries nothing here).
package app.ads;

public class MediationAdapterHolder {
}
