// Stand-in for the protocol-buffer lite runtime's ExtensionRegistryLite (carries nothing here).
package app.ads;

public class ExtensionRegistryLite {
}
