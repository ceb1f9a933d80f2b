/*
 * Carries an optional start and end time as signed 64-bit values and converts them to and from
 * protocol buffer bytes with the nano runtime. mergeFrom fills the two boxed fields from tags 8
 * and 16 (fields 1 and 2, varint) and keeps unknown tags in unknownFieldData.
 * computeSerializedSize and writeTo emit only the non-null fields, then the unknown data.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class TimeRangeDirective extends ExtendableMessageNano<TimeRangeDirective> {

    private static volatile TimeRangeDirective[] _emptyArray;

    public static TimeRangeDirective[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new TimeRangeDirective[0];
                }
            }
        }
        return _emptyArray;
    }

    public TimeRangeDirective() {
        clear();
    }

    public TimeRangeDirective clear() {
        startTimeUsec = null;
        endTimeUsec = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public TimeRangeDirective mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        // Merging does not clear first: a field absent from the input keeps its prior value, and
        // if a tag repeats, the last value read wins. Parsing ends at readTag's 0, or when
        // storeUnknownField returns false, as it does for an end-group tag.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.startTimeUsec = input.readInt64();
                    break;
                }
                case 16: {
                    this.endTimeUsec = input.readInt64();
                    break;
                }
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        // A value costs one tag byte plus its varint length. For example, 300 needs two varint
        // bytes (0xAC 0x02), so 3 in total, while any negative time is sign-extended to ten bytes,
        // giving 11.
        int size = super.computeSerializedSize();
        if (this.startTimeUsec != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.startTimeUsec);
        }
        if (this.endTimeUsec != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.endTimeUsec);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.startTimeUsec != null) {
            output.writeInt64(1, this.startTimeUsec);
        }
        if (this.endTimeUsec != null) {
            output.writeInt64(2, this.endTimeUsec);
        }
        // Unknown fields kept by mergeFrom are appended after the known ones, so a
        // parse-then-write round trip keeps them.
        super.writeTo(output);
    }

    public Long startTimeUsec;

    public Long endTimeUsec;

    public static TimeRangeDirective parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new TimeRangeDirective(), data);
    }

    public static TimeRangeDirective parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new TimeRangeDirective().mergeFrom(input);
    }
}
