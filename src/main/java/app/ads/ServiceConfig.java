/*
 * Holds a context, a name, a tag and a ConfigData factory for a service. Instances are made only
 * through create, and the ServiceHandle starts unset.
 */
package app.ads;

import android.content.Context;

public class ServiceConfig {
    private final Context context;
    private final String name;
    private final ConfigFactory<ConfigData> factory;
    private ServiceHandle handle;
    private final String tag;

    private ServiceConfig(Context context, String name, String tag, ConfigFactory<ConfigData> factory) {
        this.context = context;
        this.name = name;
        this.factory = factory;
        // No handle exists at construction time, so code reading handle must allow for null.
        this.handle = null;
        this.tag = tag;
    }

    public static ServiceConfig create(Context context, String name, String tag, ConfigFactory<ConfigData> factory) {
        return new ServiceConfig(context, name, tag, factory);
    }
}
