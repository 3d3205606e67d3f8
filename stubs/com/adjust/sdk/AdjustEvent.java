// Stand-in for the Adjust SDK's tracked event: kept, never sent anywhere.
package com.adjust.sdk;

public class AdjustEvent {

    public AdjustEvent(String eventToken) {
    }

    public void setRevenue(double revenue, String currency) {
    }

    public void addCallbackParameter(String key, String value) {
    }
}
