/*
 * Holds up to four optional fields, three byte arrays and an unsigned 64-bit count, each null when
 * absent, and converts them to and from the protocol buffer wire format. writeTo and
 * computeSerializedSize check the same fields in the same order, so the reported size matches the
 * bytes written. mergeFrom fills fields as they appear and hands unrecognised ones to the base
 * class, which writes them back after the known fields.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class UniquePosition extends ExtendableMessageNano<UniquePosition> {

    /**
     * Shared zero-length array; volatile so that other threads see the lazily built instance
     * fully.
     */
    private static volatile UniquePosition[] _emptyArray;
    public byte[] compressedValue;
    public Long uncompressedLength;
    public byte[] value;
    public byte[] customCompressedV1;

    public UniquePosition() {
        clear();
    }

    public static UniquePosition[] emptyArray() {
        if (_emptyArray == null) {
            // Checks again under the library-wide lock, so concurrent first calls create only one
            // array.
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UniquePosition[0];
                }
            }
        }
        return _emptyArray;
    }

    public static UniquePosition parseFrom(byte[] bArr) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UniquePosition(), bArr);
    }

    public static UniquePosition parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UniquePosition().mergeFrom(input);
    }

    public UniquePosition clear() {
        this.value = null;
        this.compressedValue = null;
        this.uncompressedLength = null;
        this.customCompressedV1 = null;
        this.unknownFieldData = null;
        // -1 marks the serialized size as not yet computed, so it is worked out afresh.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.value != null) {
            output.writeBytes(1, this.value);
        }
        if (this.compressedValue != null) {
            output.writeBytes(2, this.compressedValue);
        }
        if (this.uncompressedLength != null) {
            output.writeUInt64(3, this.uncompressedLength.longValue());
        }
        if (this.customCompressedV1 != null) {
            output.writeBytes(4, this.customCompressedV1);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.value != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(1, this.value);
        }
        if (this.compressedValue != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.compressedValue);
        }
        if (this.uncompressedLength != null) {
            size += CodedOutputByteBufferNano.computeUInt64Size(3, this.uncompressedLength.longValue());
        }
        // A 3-byte array in field 4 adds 1 tag byte + 1 length byte + 3 data bytes = 5 bytes.
        return this.customCompressedV1 != null ? size + CodedOutputByteBufferNano.computeBytesSize(4, this.customCompressedV1) : size;
    }

    public UniquePosition mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Each tag is field * 8 + wire type: 10, 18 and 34 are fields 1, 2 and 4 as
            // length-delimited bytes, and 24 is field 3 as a varint. A field that appears twice
            // keeps its last value.
            switch (tag) {
                // readTag returns 0 at the end of the input.
                case 0:
                    return this;
                case 10:
                    this.value = input.readBytes();
                    continue;
                case 18:
                    this.compressedValue = input.readBytes();
                    continue;
                case 24:
                    this.uncompressedLength = Long.valueOf(input.readUInt64());
                    continue;
                case 34:
                    this.customCompressedV1 = input.readBytes();
                    continue;
                default:
                    // If the base class refuses a tag, parsing stops with what was read so far.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
