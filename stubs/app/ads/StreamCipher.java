// Stand-in for the Google mobile ads SDK's click-signal cipher: it leaves the bytes as they are.
package app.ads;

class StreamCipher {

    StreamCipher(byte[] key) {
    }

    void process(byte[] data) {
    }
}
