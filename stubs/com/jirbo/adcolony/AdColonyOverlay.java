// Stand-in for the AdColony SDK's full-screen overlay, with the member name the code uses.
package com.jirbo.adcolony;

import android.view.ViewGroup;

public class AdColonyOverlay {

    public ViewGroup 㵼;
}
