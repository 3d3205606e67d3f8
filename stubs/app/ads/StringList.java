// Stand-in for the protocol-buffer lite runtime's lazy string list, under the name the code uses.
package app.ads;

import java.util.ArrayList;
import java.util.List;

class StringList {

    final List<String> list = new ArrayList<String>();
}
