/*
 * A nano protobuf message with one optional boolean, enabled, in field 1, where null means unset.
 * writeTo and computeSerializedSize include the flag only when it is non-null, then add any
 * unknown fields through the superclass. mergeFrom loops over tags until end of input, and the
 * parseFrom overloads parse into a new instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class GcmChannelFlags extends
        ExtendableMessageNano<GcmChannelFlags> {

    private static volatile GcmChannelFlags[] _emptyArray;
    /**
     * Returns one shared zero-length array, created once under the library's lazy-init lock and
     * published through the volatile field.
     */
    public static GcmChannelFlags[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GcmChannelFlags[0];
                }
            }
        }
        return _emptyArray;
    }

    public Boolean enabled;

    public GcmChannelFlags() {
        clear();
    }

    public GcmChannelFlags clear() {
        enabled = null;
        unknownFieldData = null;
        // A cachedSize of -1 forces the size to be recomputed on the next request.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.enabled != null) {
            output.writeBool(1, this.enabled);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.enabled != null) {
            // Whether true or false, the flag costs two bytes: one tag byte and one value byte.
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.enabled);
        }
        return size;
    }

    @Override
    public GcmChannelFlags mergeFrom(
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
                // Tag 8 is field 1 with the varint wire type; any other non-zero tag is stored as
                // unknown.
                case 8: {
                    this.enabled = input.readBool();
                    break;
                }
            }
        }
    }

    /**
     * Malformed bytes surface as InvalidProtocolBufferNanoException from the library.
     */
    public static GcmChannelFlags parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GcmChannelFlags(), data);
    }

    public static GcmChannelFlags parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new GcmChannelFlags().mergeFrom(input);
    }
}
