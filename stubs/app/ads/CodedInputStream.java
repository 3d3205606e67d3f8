// Stand-in for the protocol-buffer lite runtime's CodedInputStream (carries nothing here).
package app.ads;

public class CodedInputStream {
}
