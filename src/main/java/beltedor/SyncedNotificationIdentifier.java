/*
 * Holds a two-string protobuf nano message, with appId as field 1 and coalescingKey as field 2,
 * and converts it to and from wire bytes. The constructor calls clear(), so both strings start
 * null. writeTo and computeSerializedSize handle only non-null strings, in field order, and then
 * pass to the superclass for unknown fields and extensions. mergeFrom reads tags until the input
 * ends and overwrites each string it meets. The parseFrom helpers build a fresh instance and feed
 * it bytes or a stream.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class SyncedNotificationIdentifier extends ExtendableMessageNano<SyncedNotificationIdentifier> {

    /**
     * Lazily built, shared zero-length array; it is volatile so the unlocked null test in
     * emptyArray() sees a fully published array.
     */
    private static volatile SyncedNotificationIdentifier[] _emptyArray;
    public String appId;
    public String coalescingKey;

    public static SyncedNotificationIdentifier[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncedNotificationIdentifier[0];
                }
            }
        }
        return _emptyArray;
    }

    public SyncedNotificationIdentifier() {
        clear();
    }

    public SyncedNotificationIdentifier clear() {
        appId = null;
        coalescingKey = null;
        unknownFieldData = null;
        // -1 marks the size as not yet computed, so the next size request recomputes it instead of
        // reusing a stale value.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.appId != null) {
            output.writeString(1, this.appId);
        }
        if (this.coalescingKey != null) {
            output.writeString(2, this.coalescingKey);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.appId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.appId);
        }
        if (this.coalescingKey != null) {
            return size + CodedOutputByteBufferNano.computeStringSize(2, this.coalescingKey);
        }
        return size;
    }

    @Override
    public SyncedNotificationIdentifier mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is the field number shifted left three bits plus the wire type: 10 is field 1
            // and 18 is field 2, both length-delimited. readTag returns 0 once the input is
            // exhausted.
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                this.appId = input.readString();
            } else if (tag != 18) {
                // Any other tag is kept as unknown data so it is written back out unchanged; a
                // false return ends the loop.
                if (!storeUnknownField(input, tag)) {
                    break;
                }
            } else {
                this.coalescingKey = input.readString();
            }
        }
        return this;
    }

    public static SyncedNotificationIdentifier parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (SyncedNotificationIdentifier) MessageNano.mergeFrom(new SyncedNotificationIdentifier(), data);
    }

    public static SyncedNotificationIdentifier parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new SyncedNotificationIdentifier().mergeFrom(input);
    }
}
