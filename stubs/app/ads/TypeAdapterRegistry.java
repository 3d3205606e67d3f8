// Stand-in for Gson's adapter lookup, under the name the code uses: it knows no adapter.
package app.ads;

import java.lang.reflect.Type;

class TypeAdapterRegistry {

    Object getAdapter(Type type) {
        return null;
    }
}
