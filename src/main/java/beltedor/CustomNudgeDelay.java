/*
 * Pairs a datatype id with a delay in milliseconds as a two-field protocol buffer nano message and
 * converts it to and from the wire format. Both fields are optional, and null means absent.
 * writeTo and computeSerializedSize skip null fields, while mergeFrom sets each field from tag 8
 * or 16 and keeps any other tag as unknown data.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class CustomNudgeDelay extends ExtendableMessageNano<CustomNudgeDelay> {
    /**
     * Shared zero-length array, created lazily by emptyArray.
     */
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
        // A value of -1 marks the cached size as stale, so the next size query recomputes it.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.datatypeId != null) {
            // A negative int32 is written as a sign-extended ten-byte varint, so a negative value
            // costs more bytes than a small positive one.
            output.writeInt32(1, this.datatypeId.intValue());
        }
        if (this.delayMs != null) {
            output.writeInt32(2, this.delayMs.intValue());
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.datatypeId != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.datatypeId.intValue());
        }
        if (this.delayMs != null) {
            return size + CodedOutputByteBufferNano.computeInt32Size(2, this.delayMs.intValue());
        }
        return size;
    }

    public CustomNudgeDelay mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 8 is field 1 varint and 16 is field 2 varint. A field that appears twice keeps
            // the later value.
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                this.datatypeId = Integer.valueOf(input.readInt32());
            } else if (tag == 16) {
                this.delayMs = Integer.valueOf(input.readInt32());
            } else if (!storeUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }

    public static CustomNudgeDelay parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CustomNudgeDelay(), data);
    }

    public static CustomNudgeDelay parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new CustomNudgeDelay().mergeFrom(input);
    }
}
