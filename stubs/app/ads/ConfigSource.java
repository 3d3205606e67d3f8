// Stand-in for Gson's settings source, under the name the code uses (carries nothing here).
package app.ads;

class ConfigSource {
}
