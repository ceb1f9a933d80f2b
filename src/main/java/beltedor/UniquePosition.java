package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * All four fields are optional. A null field is skipped on write and adds nothing to the size, so
 * null and absent mean the same on the wire.
 */
public final class UniquePosition extends ExtendableMessageNano<UniquePosition> {

    private static volatile UniquePosition[] _emptyArray;
    public byte[] compressedValue;
    public Long uncompressedLength;
    public byte[] value;
    public byte[] customCompressedV1;

    public UniquePosition() {
        clear();
    }

    /**
     * Hands out one shared zero-length array. The second null check under the library lock stops
     * two threads from each building one, and volatile makes the stored array visible to every
     * thread.
     */
    public static UniquePosition[] emptyArray() {
        if (_emptyArray == null) {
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

    public static UniquePosition parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new UniquePosition().mergeFrom(codedInputByteBufferNano);
    }

    public UniquePosition clear() {
        this.value = null;
        this.compressedValue = null;
        this.uncompressedLength = null;
        this.customCompressedV1 = null;
        this.unknownFieldData = null;
        // -1 marks the serialized size as unknown, so it is recomputed after the fields change
        // instead of being reused.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        if (this.value != null) {
            codedOutputByteBufferNano.writeBytes(1, this.value);
        }
        if (this.compressedValue != null) {
            codedOutputByteBufferNano.writeBytes(2, this.compressedValue);
        }
        if (this.uncompressedLength != null) {
            codedOutputByteBufferNano.writeUInt64(3, this.uncompressedLength.longValue());
        }
        if (this.customCompressedV1 != null) {
            codedOutputByteBufferNano.writeBytes(4, this.customCompressedV1);
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.value != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(1, this.value);
        }
        if (this.compressedValue != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(2, this.compressedValue);
        }
        if (this.uncompressedLength != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(3, this.uncompressedLength.longValue());
        }
        return this.customCompressedV1 != null ? computeSerializedSize + CodedOutputByteBufferNano.computeBytesSize(4, this.customCompressedV1) : computeSerializedSize;
    }

    public UniquePosition mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            // Each tag is the field number times 8 plus the wire type. For example, 10 = 1*8+2 is
            // field 1, length-delimited, and 24 = 3*8+0 is field 3 as a varint. A field seen twice
            // keeps its last value.
            switch (readTag) {
                case 0:
                    return this;
                case 10:
                    this.value = codedInputByteBufferNano.readBytes();
                    continue;
                case 18:
                    this.compressedValue = codedInputByteBufferNano.readBytes();
                    continue;
                case 24:
                    // This is read as unsigned 64-bit, so values above Long.MAX_VALUE show up
                    // negative here.
                    this.uncompressedLength = Long.valueOf(codedInputByteBufferNano.readUInt64());
                    continue;
                case 34:
                    this.customCompressedV1 = codedInputByteBufferNano.readBytes();
                    continue;
                default:
                    if (!storeUnknownField(codedInputByteBufferNano, readTag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
