/*
 * Wraps a single optional string, unique_id, as protobuf field 1 and converts it to and from the
 * wire format; null means the id is absent and nothing is written for it.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class AttachmentIdProto extends
        ExtendableMessageNano<AttachmentIdProto> {

    private static volatile AttachmentIdProto[] _emptyArray;
    /**
     * Returns the single shared zero-length array, created lazily with double-checked locking on
     * the library lock.
     */
    public static AttachmentIdProto[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AttachmentIdProto[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional string unique_id = 1;
    public String uniqueId;

    public AttachmentIdProto() {
        clear();
    }

    /**
     * Returns this so a caller can reset and reuse the message in one expression; a cachedSize of
     * -1 forces the size to be recomputed.
     */
    public AttachmentIdProto clear() {
        uniqueId = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.uniqueId != null) {
            output.writeString(1, this.uniqueId);
        }
        // Fields not recognised during parsing are written back after unique_id.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Uses the same null test as writeTo, keeping the computed size equal to what is written.
        if (this.uniqueId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.uniqueId);
        }
        return size;
    }

    @Override
    public AttachmentIdProto mergeFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // A tag the switch does not know is stored by the base class; a false result
                    // ends parsing.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // If field 1 appears twice, the later string wins.
                    this.uniqueId = input.readString();
                    break;
                }
            }
        }
    }

    public static AttachmentIdProto parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new AttachmentIdProto(), data);
    }

    public static AttachmentIdProto parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new AttachmentIdProto().mergeFrom(input);
    }
}
