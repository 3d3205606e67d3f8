/*
 * Converts objects to and from JSON text with one reused Gson instance; the Type overload handles
 * generic types such as List<T>.
 */
package app.ads;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Object to and from JSON text, through Gson.
 */
public class JsonSerializer {

    private final Gson gson = new Gson();

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
