// Stand-in for the Google mobile ads SDK's byte-to-text encoder of a click signal.
package app.ads;

public interface SignatureEncoder {

    String encode(byte[] data, boolean safe);
}
