/*
 * Serializes and parses a protocol buffer message holding repeated int64 ids (field 1) and two
 * optional int64 values (fields 2 and 3). writeTo emits the ids unpacked, one tagged record each,
 * and computeSerializedSize counts them the same way. mergeFrom accepts both the unpacked form
 * (tag 8) and the packed form (tag 10) and appends either one to the existing ids.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GlobalIdDirective extends ExtendableMessageNano<GlobalIdDirective> {
    private static volatile GlobalIdDirective[] _emptyArray;
    /**
     * A primitive array, so it cannot hold nulls; every element is written.
     */
    public long[] globalId;
    public Long startTimeUsec;
    public Long endTimeUsec;

    public static GlobalIdDirective[] emptyArray() {
        if (_emptyArray != null) {
        } else {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray != null) {
                } else {
                    _emptyArray = new GlobalIdDirective[0];
                }
            }
        }
        return _emptyArray;
    }

    public GlobalIdDirective() {
        this.clear();
    }

    /**
     * Ids reset to the library's shared empty long array, both boxed times to null (absent), and
     * cachedSize to -1 so that size is recomputed.
     */
    public GlobalIdDirective clear() {
        this.globalId = WireFormatNano.EMPTY_LONG_ARRAY;
        this.startTimeUsec = null;
        this.endTimeUsec = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int i;
        if (this.globalId != null && this.globalId.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.globalId.length) {
                    break;
                }
                output.writeInt64(1, this.globalId[i]);
                i++;
            }
        }
        if (this.startTimeUsec != null) {
            output.writeInt64(2, this.startTimeUsec.longValue());
        }
        if (this.endTimeUsec != null) {
            output.writeInt64(3, this.endTimeUsec.longValue());
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int i;
        if (this.globalId != null && this.globalId.length > 0) {
            int dataSize = 0;
            i = 0;
            while (true) {
                if (i >= this.globalId.length) {
                    size += dataSize;
                    // Tag 8 takes one byte per id. For example, ids 1 and 300 take 1 and 2 varint
                    // bytes respectively, so the field costs 3 bytes plus 2 tag bytes, giving 5.
                    size += 1 * this.globalId.length;
                    break;
                }
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(this.globalId[i]);
                i++;
            }
        }
        if (this.startTimeUsec != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.startTimeUsec.longValue());
        }
        if (this.endTimeUsec != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.endTimeUsec.longValue());
        }
        return size;
    }

    @Override
    public GlobalIdDirective mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 in varint form. Consecutive tag-8 records are counted, then
                // read into the grown array, with readTag consuming the tag between records.
                case 8:
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    int index = this.globalId == null ? 0 : this.globalId.length;
                    long[] newArray = new long[index + arrayLength];
                    if (index != 0) {
                        System.arraycopy(this.globalId, 0, newArray, 0, index);
                    }
                    for (; index < newArray.length - 1; index++) {
                        newArray[index] = input.readInt64();
                        input.readTag();
                    }
                    newArray[index] = input.readInt64();
                    this.globalId = newArray;
                    break;
                case 10:
                    // Packed encoding: count the values first, then read them into the grown array.
                    int limit = input.pushLimit(input.readRawVarint32());
                    int startPos = input.getPosition();

                    for (arrayLength = 0; input.getBytesUntilLimit() > 0; arrayLength++) {
                        input.readInt64();
                    }

                    // The counting pass consumed the values, so rewinding to the start of the
                    // payload lets the second pass store them.
                    input.rewindToPosition(startPos);
                    index = this.globalId == null ? 0 : this.globalId.length;
                    long[] newArray2 = new long[index + arrayLength];
                    if (index != 0) {
                        System.arraycopy(this.globalId, 0, newArray2, 0, index);
                    }

                    // Packed values have no tags between them, so unlike case 8 there is no
                    // readTag here and every slot up to the end is read in the loop.
                    for (; index < newArray2.length; index++) {
                        newArray2[index] = input.readInt64();
                    }

                    this.globalId = newArray2;
                    input.popLimit(limit);
                    break;
                case 16:
                    this.startTimeUsec = input.readInt64();
                    break;
                case 24:
                    this.endTimeUsec = input.readInt64();
                    break;
                default:
                    // Unknown tags are kept; an end-group tag makes storeUnknownField return false
                    // and ends this message.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    public static GlobalIdDirective parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GlobalIdDirective(), data);
    }

    public static GlobalIdDirective parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new GlobalIdDirective()).mergeFrom(input);
    }
}
