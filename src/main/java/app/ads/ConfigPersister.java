package app.ads;

import android.content.Context;

/**
 * Keeps the story ad server URLs of the last configuration.
 */
class ConfigPersister {

    static void persist(Context context, String primaryUrl, String fallbackUrl) {
        context.getSharedPreferences("story_config", Context.MODE_PRIVATE).edit()
                .putString("primary_url", primaryUrl)
                .putString("fallback_url", fallbackUrl)
                .apply();
    }
}
