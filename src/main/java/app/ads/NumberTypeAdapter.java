/*
 * Gson-style adapter that reads and writes a Number, treating a JSON null as a Java null when
 * reading.
 */
package app.ads;

import java.io.IOException;

final class NumberTypeAdapter extends TypeAdapter<Number> {
    @Override
    public Number read(JsonInput reader) {
        return readNumber(reader);
    }

    @Override
    public void write(JsonOutput writer, Number value) throws IOException {
        writeNumber(writer, value);
    }

    public Number readNumber(JsonInput reader) {
        // The null token must be consumed, or the reader would stay on it and the next read would
        // fail.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextNumber();
    }

    public void writeNumber(JsonOutput writer, Number value) throws IOException {
        writer.value(value);
    }
}
