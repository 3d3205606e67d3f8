// Stand-in for the protocol-buffer lite runtime's MessageLite and its Parser, under the name the
// code uses.
package app.ads;

import java.io.IOException;

public interface MessageLite {

    interface Parser {
        MessageLite parsePartialFrom(SizeSource source, ExtensionRegistryLite registry) throws IOException;
    }

    int getSerializedSize();

    Parser getParserForType();
}
