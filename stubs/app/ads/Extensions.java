// Stand-in for the protocol-buffer lite runtime's extension holder, under the name the code uses.
package app.ads;

public class Extensions {

    public interface Extension {
    }
}
