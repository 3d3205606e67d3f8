/*
 * Serializable record of one message, built either from explicit values or from a database cursor,
 * with a getter and a setter for each field. The convenience constructors fill the arguments they
 * omit and chain into the seventeen-argument constructor. That constructor sets everything except
 * id, contactAddressId, errorCode and errorMessage. The cursor constructor does set those four,
 * but leaves address, addressType, name, groupLocalId and nativeExternalId at their Java defaults.
 * clone rebuilds a record through the full constructor, so it copies the same subset.
 */
package app.ads;

import android.database.Cursor;

import java.io.Serializable;

/**
 * The model class encapsulates information about an outgoing or incoming message
 */
public class MessageRecord implements Serializable {

    /**
     * Fixed so the serialization stream id does not change on recompilation; changing it makes
     * records serialized earlier unreadable.
     */
    private static final long serialVersionUID = -5037791977031203956L;

    private static final int DEFAULT_ID = -1;

    /**
     * The local id of this message
     */
    private long id;

    /**
     * The contact address id.
     */
    private long contactAddressId;

    /**
     * Byte code set by callers; isPingerMessage treats the value 1 specially.
     */
    private byte method;

    private String name;

    private String serverExternalId;

    /**
     * The message direction.
     */
    private byte direction;

    private String messageText;

    /**
     * The local group id
     */
    private long groupLocalId;

    /**
     * Byte code; the chained and two-byte constructors start it at 1, the direct-assignment
     * constructors leave it at 0.
     */
    private byte syncState;

    private long timestamp;

    private long duration;

    private boolean connected;

    private String mediaUrl;

    private String callId;

    private byte messageState;

    private String address;

    private byte addressType;

    private long nativeExternalId;

    /**
     * Byte code; the shorter chained constructors and the two-byte constructor default it to 1.
     */
    private byte messageType;

    private String errorMessage;

    private int errorCode;

    public MessageRecord(String contactAddress, byte method,
            long nativeExternalId, byte direction, String messageText,
            byte syncState, long timestamp, long duration, boolean connected,
            byte messageState, byte addressType) {
        // For messages identified by a native id. serverExternalId, mediaUrl, callId and name are
        // null, groupLocalId is -1 and messageType is 1.
        this(contactAddress, method, null, nativeExternalId, direction, messageText, -1, syncState, timestamp, duration, connected, null, null, messageState, addressType, null, (byte)1);
    }

    public MessageRecord(String contactAddress, byte method, String serverExternalId,
            byte direction, String messageText, byte syncState,
            long timestamp, long duration, boolean connected,
            byte messageState, byte addressType) {
        // Same defaults, but for a message identified by a server external id; nativeExternalId
        // and groupLocalId are both -1 and messageType is 1.
        this(contactAddress, method, serverExternalId, -1, direction, messageText,
                -1, syncState, timestamp, duration, connected, null, null, messageState, addressType, null, (byte)1);
    }

    public MessageRecord(String contactAddress, byte method, String serverExternalId,
            byte direction, String messageText, byte syncState,
            long timestamp, long duration, boolean connected,
            byte messageState, byte addressType, byte messageType) {
        // Like the previous constructor, except the caller chooses messageType.
        this(contactAddress, method, serverExternalId, -1, direction, messageText,
                -1, syncState, timestamp, duration, connected, null, null, messageState, addressType, null, messageType);
    }

    public MessageRecord(long groupLocalId, String contactAddress, byte method, String serverExternalId, byte direction,
                        String messageText, byte syncState, long timestamp,
                        long duration, boolean connected, byte messageState, byte addressType,
                        byte messageType) {
        // groupLocalId is first passed as -1 and only then replaced, so the caller's group id is
        // the one kept.
        this(contactAddress, method, serverExternalId, -1, direction, messageText,
                -1, syncState, timestamp, duration, connected, null, null, messageState, addressType, null, messageType);
        this.groupLocalId = groupLocalId;
    }

    public MessageRecord(String contactAddress, byte method, String serverExternalId,
            long nativeExternalId, byte direction,
            String messageText, long groupLocalId, byte syncState,
            long timestamp, long duration, boolean connected,
            String mediaUrl, String callId, byte messageState, byte addressType,
            String name, byte messageType) {
        // Assigns through setAddress rather than directly, so a subclass override of setAddress
        // also runs here.
        this.setAddress(contactAddress);
        this.method = method;
        this.serverExternalId = serverExternalId;
        this.nativeExternalId = nativeExternalId;
        this.direction = direction;
        this.messageText = messageText;
        this.groupLocalId = groupLocalId;
        this.syncState = syncState;
        this.timestamp = timestamp;
        this.duration = duration;
        this.connected = connected;
        this.mediaUrl = mediaUrl;
        this.callId = callId;
        this.messageState = messageState;
        this.addressType = addressType;
        this.name = name;
        this.messageType = messageType;
    }

    /**
     * Minimal record: syncState and messageType start at 1, groupLocalId and nativeExternalId at
     * -1, and every other field at its Java default.
     */
    public MessageRecord(byte method, byte direction) {
        this.method = method;
        this.direction = direction;
        this.syncState = 1;
        this.groupLocalId = -1;
        this.nativeExternalId = -1;
        this.messageType = 1;
    }

    /**
     * Sets only the server external id and the two state bytes. Everything else keeps its Java
     * default, so groupLocalId and nativeExternalId are 0 here, not -1 as in the chained
     * constructors.
     */
    public MessageRecord(String externalId, byte syncState, byte state) {
        this.serverExternalId = externalId;
        this.syncState = syncState;
        this.messageState = state;
    }

    /**
     * Direct field assignment: groupLocalId, nativeExternalId, syncState and messageType stay 0,
     * unlike in the chained constructors, which use -1 and 1.
     */
    public MessageRecord(String address, byte addressType, byte method, byte direction, String messageText,
                         long timestamp, String mediaUrl, byte messageState) {
        this.address = address;
        this.addressType = addressType;
        this.method = method;
        this.direction = direction;
        this.messageText = messageText;
        this.timestamp = timestamp;
        this.mediaUrl = mediaUrl;
        this.messageState = messageState;
    }

    /**
     * Reads columns by fixed position 0 to 15, so the query behind the cursor must select them in
     * exactly this order. The cursor must already be positioned on a row.
     */
    public MessageRecord(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.contactAddressId = cursor.getLong(1);
        // The cast keeps only the low eight bits of the integer column, so stored values outside
        // -128 to 127 wrap around.
        this.method = (byte)cursor.getInt(2);
        this.direction = (byte)cursor.getInt(3);
        this.messageText = cursor.getString(4);
        this.syncState = (byte)cursor.getInt(5);
        this.timestamp = cursor.getLong(6);
        this.duration = cursor.getLong(7);
        // Any non-zero integer counts as connected.
        this.connected = cursor.getInt(8) != 0; // connected
        this.mediaUrl = cursor.getString(9);
        this.callId = cursor.getString(10);
        this.messageState = (byte)cursor.getInt(11);
        this.errorCode = cursor.getInt(12);
        this.errorMessage = cursor.getString(13);
        this.serverExternalId = cursor.getString(14);
        this.messageType = (byte)cursor.getInt(15);
    }

    @Override
    public MessageRecord clone() {
        // Builds a new record through the full constructor instead of Object.clone. id,
        // contactAddressId, errorCode and errorMessage are not carried over, so the copy has id 0
        // and no error.
        return new MessageRecord(address, method, serverExternalId, nativeExternalId,
                direction, messageText, groupLocalId, syncState, timestamp, duration,
                connected, mediaUrl, callId, messageState, addressType, name, messageType);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContactAddressId() {
        return contactAddressId;
    }

    public void setContactAddressId(long contactAddressId) {
        this.contactAddressId = contactAddressId;
    }

    public byte getMethod() {
        return method;
    }

    public void setMethod(byte method) {
        this.method = method;
    }

    public String getServerExternalId() {
        return serverExternalId;
    }

    public void setServerExternalId(String serverExternalId) {
        this.serverExternalId = serverExternalId;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public long getGroupLocalId() {
        return groupLocalId;
    }

    public void setGroupLocalId(long groupLocalId) {
        this.groupLocalId = groupLocalId;
    }

    public byte getSyncState() {
        return syncState;
    }

    public void setSyncState(byte syncState) {
        this.syncState = syncState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public byte getMessageState() {
        return messageState;
    }

    public void setMessageState(byte state) {
        this.messageState = state;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte getAddressType() {
        return addressType;
    }

    public void setAddressType(byte addressType) {
        this.addressType = addressType;
    }

    public long getNativeExternalId() {
        return nativeExternalId;
    }

    public void setNativeExternalId(long nativeExternalId) {
        this.nativeExternalId = nativeExternalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isPingerMessage() {
        // True only when method is 1 and the address is exactly the string "8". A null address
        // gives false because equals is called on the literal.
        if(method == 1 && "8".equals(getAddress())) {
            return true;
        }
        return false;
    }
}
