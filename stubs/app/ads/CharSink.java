// Stand-in for the AdColony SDK's character sink (base of its print streams), under the name the
// code uses: this base drops what it is given.
package app.ads;

class CharSink {

    int count;

    void write(char c) {
    }

    CharSink append(Object value) {
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            write(s.charAt(i));
        }
        count += s.length();
        return this;
    }

    void print(Object value) {
        append(value).write('\n');
    }
}
