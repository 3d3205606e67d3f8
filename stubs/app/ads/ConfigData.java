// Stand-in for the mobile-ads SDK's config data type that ServiceConfig's factory makes.
package app.ads;

public class ConfigData {
}
