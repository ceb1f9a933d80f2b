/*
 * Holds notification settings as a nano protocol buffer message with two optional flags and an
 * optional OAuth client id string. Each field is boxed so that null can mean unset; writeTo then
 * skips it, and computeSerializedSize adds nothing for it. mergeFrom reads tags until end of input
 * and hands any tag it does not know to the superclass, and writeTo later writes those fields back
 * after the known ones.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;

public final class AppNotificationSettings extends
        ExtendableMessageNano<AppNotificationSettings> {

    /**
     * A Boolean rather than a boolean, so that unset (null) differs from false; a false value is
     * still written.
     */
    public java.lang.Boolean initialSetupDone;

    public java.lang.Boolean disabled;

    public java.lang.String oauthClientId;

    /**
     * Shared zero-length array; volatile for the double-checked lazy set-up in emptyArray.
     */
    private static volatile AppNotificationSettings[] _emptyArray;

    public static AppNotificationSettings[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // The second check under the lock keeps racing threads from each creating an
                // array.
                if (_emptyArray == null) {
                    _emptyArray = new AppNotificationSettings[0];
                }
            }
        }
        return _emptyArray;
    }
    public AppNotificationSettings() {
        clear();
    }

    /**
     * Sets all three fields to null and marks the cached size stale with -1.
     */
    public AppNotificationSettings clear() {
        initialSetupDone = null;
        disabled = null;
        oauthClientId = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.initialSetupDone != null) {
            // Each set flag takes 2 bytes, a tag and a one-byte value, matching computeBoolSize
            // below.
            output.writeBool(1, this.initialSetupDone);
        }
        if (this.disabled != null) {
            output.writeBool(2, this.disabled);
        }
        if (this.oauthClientId != null) {
            output.writeString(3, this.oauthClientId);
        }
        // Unknown fields kept during parsing follow the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the unknown fields' size; the two flags add 2 bytes each when set.
        int size = super.computeSerializedSize();
        if (this.initialSetupDone != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.initialSetupDone);
        }
        if (this.disabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.disabled);
        }
        if (this.oauthClientId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.oauthClientId);
        }
        return size;
    }

    @Override
    public AppNotificationSettings mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // A tag of 0 marks end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // A false return from the superclass ends parsing with what has been read so
                    // far.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tags 8 and 16 are fields 1 and 2 as varints; tag 26 is field 3 with the
                // length-delimited wire type.
                case 8: {
                    this.initialSetupDone = input.readBool();
                    break;
                }
                case 16: {
                    this.disabled = input.readBool();
                    break;
                }
                case 26: {
                    this.oauthClientId = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed bytes.
     */
    public static AppNotificationSettings parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new AppNotificationSettings(), data);
    }

    public static AppNotificationSettings parseFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new AppNotificationSettings().mergeFrom(input);
    }
}
