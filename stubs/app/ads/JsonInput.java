// Stand-in for Gson's JsonReader, under the name the code uses: it reads no document, so it is
// always at a null.
package app.ads;

class JsonInput {

    JsonToken peek() {
        return JsonToken.NULL;
    }

    void nextNull() {
    }

    Number nextNumber() {
        return null;
    }
}
