// Stand-in for the Google mobile ads SDK's check that a named class is a mediation adapter.
package app.ads;

final class AdapterClassChecker {

    static boolean isAdapterClass(ClassLoader loader, Class<?> adapterType, String className) {
        try {
            return adapterType.isAssignableFrom(Class.forName(className, false, loader));
        } catch (Throwable t) {
            return false;
        }
    }
}
