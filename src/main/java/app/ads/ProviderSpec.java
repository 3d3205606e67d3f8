package app.ads;

/**
 * The default network settings of a flagship app; AdManager keeps one per app type.
 */
public interface ProviderSpec {
}
