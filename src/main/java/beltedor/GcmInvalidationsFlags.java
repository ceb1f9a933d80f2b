/*
 * Carries a single optional boolean, enabled, in field 1 of a nano protobuf message, with null
 * meaning the field was never set. Serialization writes the flag only if present and appends
 * unknown fields through the superclass. mergeFrom reads tags until readTag returns 0 and stops
 * early if an unknown tag cannot be stored. Both parseFrom methods fill a fresh instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class GcmInvalidationsFlags extends
        ExtendableMessageNano<GcmInvalidationsFlags> {

    private static volatile GcmInvalidationsFlags[] _emptyArray;
    /**
     * The second null check inside the lock keeps concurrent first callers from each assigning a
     * new array; later calls return the cached one without locking.
     */
    public static GcmInvalidationsFlags[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GcmInvalidationsFlags[0];
                }
            }
        }
        return _emptyArray;
    }

    public Boolean enabled;

    public GcmInvalidationsFlags() {
        clear();
    }

    public GcmInvalidationsFlags clear() {
        enabled = null;
        unknownFieldData = null;
        // -1 means no size has been cached, so any size computed earlier is discarded along with
        // the unknown fields.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.enabled != null) {
            output.writeBool(1, this.enabled);
        }
        // Called last so that unknown fields follow the enabled flag in the output.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.enabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.enabled);
        }
        return size;
    }

    @Override
    public GcmInvalidationsFlags mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // Repeated occurrences of field 1 simply overwrite the previous value, so the
                    // last one read wins.
                    this.enabled = input.readBool();
                    break;
                }
            }
        }
    }

    public static GcmInvalidationsFlags parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GcmInvalidationsFlags(), data);
    }

    public static GcmInvalidationsFlags parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new GcmInvalidationsFlags().mergeFrom(input);
    }
}
