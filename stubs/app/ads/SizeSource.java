// Stand-in for the protocol-buffer lite runtime's serialized bytes (ByteString), under the name the
// code uses.
package app.ads;

interface SizeSource {

    int size();
}
