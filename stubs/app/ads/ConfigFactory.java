// Stand-in for the mobile-ads SDK's config factory that ServiceConfig holds.
package app.ads;

public interface ConfigFactory<T> {
}
