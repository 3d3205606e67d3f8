// Stand-in for Gson's JsonToken, under the name the code uses.
package app.ads;

enum JsonToken {
    NUMBER, NULL
}
