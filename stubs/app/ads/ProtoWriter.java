// Stand-in for the protocol-buffer nano runtime's output stream, under the name the code uses: it
// writes nothing and sizes every field as 0.
package app.ads;

public class ProtoWriter {

    public void writeInt(int field, int value) {
    }

    public void writeLong(int field, long value) {
    }

    public void writeBool(int field, boolean value) {
    }

    public void writeString(int field, String value) {
    }

    public void writeMessage(int field, ProtoMessage<?> value) {
    }

    public static int computeIntSize(int field, int value) {
        return 0;
    }

    public static int computeIntSizeNoTag(int value) {
        return 0;
    }

    public static int computeLongSize(int field, long value) {
        return 0;
    }

    public static int computeBoolSize(int field, boolean value) {
        return 0;
    }

    public static int computeStringSize(int field, String value) {
        return 0;
    }

    public static int computeMessageSize(int field, ProtoMessage<?> value) {
        return 0;
    }
}
