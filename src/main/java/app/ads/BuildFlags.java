package app.ads;

/**
 * The one build flag. Checks written as check(DEBUG && cond, msg) are active only when it is on.
 * The other names are the spellings the callers use for the same flag.
 */
public final class BuildFlags {
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static final boolean isDebug = DEBUG;
    public static final boolean enabled = DEBUG;
    public static final boolean ENABLED = DEBUG;
    public static final boolean DEBUG_MODE = DEBUG;
    public static final boolean ASSERTS_ENABLED = DEBUG;
    public static final boolean ASSERTIONS_ENABLED = DEBUG;
    public static final boolean assertionsEnabled = DEBUG;

    private BuildFlags() {
    }
}
