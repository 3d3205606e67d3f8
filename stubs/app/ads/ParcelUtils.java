// Stand-in for support-v4's ParcelableCompatCreatorHoneycombMR2Stub: ParcelCreators discards what
// it builds, so it builds nothing.
package app.ads;

class ParcelUtils {

    static <T> void register(ParcelSerializer<T> serializer) {
    }
}
