/*
 * Carries one notification as a nano protocol buffer message: a guid, app id, creation time in
 * milliseconds, title, body text, link URL and link text. writeTo writes each non-null field in
 * field-number order and then the unknown fields the superclass holds, and computeSerializedSize
 * adds up the same pieces. mergeFrom walks the tags until end of input. It stores each known
 * field, with a repeated field number replacing the earlier value, and passes anything else to the
 * superclass.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;

public final class AppNotification extends
        ExtendableMessageNano<AppNotification> {

    /**
     * Field 1. In every field here, null means unset and the field is not written.
     */
    public java.lang.String guid;

    public java.lang.String appId;

    /**
     * Creation time, in milliseconds.
     */
    public java.lang.Long creationTimestampMs;

    public java.lang.String title;

    public java.lang.String bodyText;

    public java.lang.String linkUrl;

    public java.lang.String linkText;

    /**
     * Shared zero-length array; volatile so the unlocked check in emptyArray sees a fully built
     * array.
     */
    private static volatile AppNotification[] _emptyArray;

    public static AppNotification[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // The second check under the lock prevents two racing threads from each creating
                // an array.
                if (_emptyArray == null) {
                    _emptyArray = new AppNotification[0];
                }
            }
        }
        return _emptyArray;
    }
    public AppNotification() {
        // Starts with every field unset.
        clear();
    }

    /**
     * Returns this for chaining; -1 tells the runtime that the cached size must be recomputed.
     */
    public AppNotification clear() {
        guid = null;
        appId = null;
        creationTimestampMs = null;
        title = null;
        bodyText = null;
        linkUrl = null;
        linkText = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Fields are written in ascending field-number order, each only when non-null.
        if (this.guid != null) {
            output.writeString(1, this.guid);
        }
        if (this.appId != null) {
            output.writeString(2, this.appId);
        }
        if (this.creationTimestampMs != null) {
            // Written as a signed varint, so a negative time takes the full ten bytes.
            output.writeInt64(3, this.creationTimestampMs);
        }
        if (this.title != null) {
            output.writeString(4, this.title);
        }
        if (this.bodyText != null) {
            output.writeString(5, this.bodyText);
        }
        if (this.linkUrl != null) {
            output.writeString(6, this.linkUrl);
        }
        if (this.linkText != null) {
            output.writeString(7, this.linkText);
        }
        // Unknown fields kept during parsing are written after the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the unknown fields' size, then adds tag plus value for each field that
        // writeTo would emit.
        int size = super.computeSerializedSize();
        if (this.guid != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.guid);
        }
        if (this.appId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.appId);
        }
        if (this.creationTimestampMs != null) {
            // For example, 1000 ms needs 10 bits, which take two varint bytes at 7 bits each; with
            // one tag byte the field adds 3 bytes.
            size += CodedOutputByteBufferNano
                    .computeInt64Size(3, this.creationTimestampMs);
        }
        if (this.title != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.title);
        }
        if (this.bodyText != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.bodyText);
        }
        if (this.linkUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.linkUrl);
        }
        if (this.linkText != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.linkText);
        }
        return size;
    }

    @Override
    public AppNotification mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Runs until readTag returns 0 at end of input.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unrecognised tags are stored or skipped by the superclass; a false return
                    // ends parsing with the fields read so far.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tags 10, 18, 34, 42, 50 and 58 are fields 1, 2 and 4 to 7 with the
                // length-delimited wire type; tag 24 is field 3 as a varint.
                case 10: {
                    this.guid = input.readString();
                    break;
                }
                case 18: {
                    this.appId = input.readString();
                    break;
                }
                case 24: {
                    this.creationTimestampMs = input.readInt64();
                    break;
                }
                case 34: {
                    this.title = input.readString();
                    break;
                }
                case 42: {
                    this.bodyText = input.readString();
                    break;
                }
                case 50: {
                    this.linkUrl = input.readString();
                    break;
                }
                case 58: {
                    this.linkText = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed bytes.
     */
    public static AppNotification parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new AppNotification(), data);
    }

    /**
     * Parses from the stream's current position into a new instance.
     */
    public static AppNotification parseFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new AppNotification().mergeFrom(input);
    }
}
