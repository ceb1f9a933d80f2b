/*
 * Describes a profile image as a protobuf nano message with three optional strings: imageUrl
 * (field 1), oid (field 2) and displayName (field 3). A null string means the field is absent, and
 * it is neither counted nor written. writeTo and computeSerializedSize walk the fields in the same
 * order and then defer to the superclass for unknown and extension data. mergeFrom overwrites each
 * string it meets, keeping the last value when a field repeats. parseFrom creates a new instance
 * to merge into.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class SyncedNotificationProfileImage extends ExtendableMessageNano<SyncedNotificationProfileImage> {

    private static volatile SyncedNotificationProfileImage[] _emptyArray;
    public String displayName;
    public String imageUrl;
    public String oid;

    public static SyncedNotificationProfileImage[] emptyArray() {
        // Double-checked locking under InternalNano's shared lock: the unlocked test skips locking
        // once the array exists, and the inner test stops two threads from each creating one.
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncedNotificationProfileImage[0];
                }
            }
        }
        return _emptyArray;
    }

    public SyncedNotificationProfileImage() {
        clear();
    }

    public SyncedNotificationProfileImage clear() {
        imageUrl = null;
        oid = null;
        displayName = null;
        unknownFieldData = null;
        // Setting cachedSize back to -1 forces the next size request to recompute, rather than
        // trust a length from before the clear.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.imageUrl != null) {
            output.writeString(1, this.imageUrl);
        }
        if (this.oid != null) {
            output.writeString(2, this.oid);
        }
        if (this.displayName != null) {
            output.writeString(3, this.displayName);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.imageUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.imageUrl);
        }
        if (this.oid != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.oid);
        }
        if (this.displayName != null) {
            return size + CodedOutputByteBufferNano.computeStringSize(3, this.displayName);
        }
        return size;
    }

    @Override
    public SyncedNotificationProfileImage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // 10, 18 and 26 are fields 1, 2 and 3 with the length-delimited wire type; tag 0 means
            // the input has ended.
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                this.imageUrl = input.readString();
            } else if (tag == 18) {
                this.oid = input.readString();
            } else if (tag != 26) {
                if (!storeUnknownField(input, tag)) {
                    break;
                }
            } else {
                this.displayName = input.readString();
            }
        }
        return this;
    }

    /**
     * Parses a complete byte array; malformed input surfaces as
     * InvalidProtocolBufferNanoException.
     */
    public static SyncedNotificationProfileImage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (SyncedNotificationProfileImage) MessageNano.mergeFrom(new SyncedNotificationProfileImage(), data);
    }

    public static SyncedNotificationProfileImage parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new SyncedNotificationProfileImage().mergeFrom(input);
    }
}
