// Stand-in for the AdColony SDK's event payload parser, under the name the code uses: the text is
// kept as one "value" entry.
package app.ads;

final class Encoder {

    static EventData.ParameterMap encode(String value) {
        EventData.ParameterMap map = new EventData.ParameterMap();
        map.set("value", value);
        return map;
    }
}
