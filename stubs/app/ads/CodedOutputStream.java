// Stand-in for the protocol-buffer lite runtime's CodedOutputStream (carries nothing here).
package app.ads;

public class CodedOutputStream {
}
