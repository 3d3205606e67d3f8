// Stand-in for the protocol-buffer lite runtime's extension descriptor, under the name the code
// uses.
package app.ads;

public interface ExtensionField<C, T> {
}
