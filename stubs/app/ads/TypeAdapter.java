// Stand-in for Gson's TypeAdapter, under the name the code uses.
package app.ads;

import java.io.IOException;

abstract class TypeAdapter<T> {

    public abstract T read(JsonInput reader);

    public abstract void write(JsonOutput writer, T value) throws IOException;
}
