// Stand-in for the protocol-buffer nano runtime's message base, under the name the code uses: no
// unknown fields are kept and nothing is serialized (nothing in the app serializes these messages).
package app.ads;

public abstract class ProtoMessage<M extends ProtoMessage<M>> {

    protected Object unknownFields;
    protected int cachedSize = -1;

    public void writeTo(ProtoWriter output) {
    }

    protected int computeSerializedSize() {
        return 0;
    }

    protected boolean unknownFieldsEquals(M other) {
        return true;
    }

    protected int unknownFieldsHashCode() {
        return 0;
    }
}
