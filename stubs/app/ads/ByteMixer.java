// Stand-in for the Google mobile ads SDK's click-signal byte mixer: it copies the bytes unmixed.
package app.ads;

class ByteMixer {

    void mix(byte[] in, byte[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
    }
}
