package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Pairs a data type id with a delay in milliseconds. Both are optional, and null means absent on
 * the wire.
 */
public final class CustomNudgeDelay extends ExtendableMessageNano<CustomNudgeDelay> {
    private static volatile CustomNudgeDelay[] _emptyArray;
    public Integer datatypeId;
    public Integer delayMs;

    public static CustomNudgeDelay[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new CustomNudgeDelay[0];
                }
            }
        }
        return _emptyArray;
    }

    public CustomNudgeDelay() {
        clear();
    }

    public CustomNudgeDelay clear() {
        this.datatypeId = null;
        this.delayMs = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    /**
     * For example, datatypeId 5 and delayMs 100 each take one tag byte and one varint byte, 4
     * bytes in all. A negative int32 is sign-extended and takes a 10-byte varint.
     */
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        if (this.datatypeId != null) {
            codedOutputByteBufferNano.writeInt32(1, this.datatypeId.intValue());
        }
        if (this.delayMs != null) {
            codedOutputByteBufferNano.writeInt32(2, this.delayMs.intValue());
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.datatypeId != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.datatypeId.intValue());
        }
        if (this.delayMs != null) {
            return computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(2, this.delayMs.intValue());
        }
        return computeSerializedSize;
    }

    public CustomNudgeDelay mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                break;
            } else if (readTag == 8) {
                this.datatypeId = Integer.valueOf(codedInputByteBufferNano.readInt32());
            } else if (readTag == 16) {
                this.delayMs = Integer.valueOf(codedInputByteBufferNano.readInt32());
            } else if (!storeUnknownField(codedInputByteBufferNano, readTag)) {
                break;
            }
        }
        return this;
    }

    public static CustomNudgeDelay parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CustomNudgeDelay(), data);
    }

    public static CustomNudgeDelay parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new CustomNudgeDelay().mergeFrom(codedInputByteBufferNano);
    }
}
