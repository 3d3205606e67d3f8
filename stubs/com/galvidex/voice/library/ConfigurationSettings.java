// Stand-in for the native engine's live configuration (see Library). It holds nothing.
package com.galvidex.voice.library;

import android.content.Context;

public class ConfigurationSettings {

    public ConfigurationSettings(Context context) {
    }

    public void destroy() {
    }
}
