// Stand-in for the AdColony SDK's in-app browser activity (never started here).
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColonyBrowser extends Activity {
}
