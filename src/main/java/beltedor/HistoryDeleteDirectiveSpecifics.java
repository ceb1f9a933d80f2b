/*
 * Serializes and parses a protocol buffer message with two optional sub-messages: a
 * GlobalIdDirective as field 1 and a TimeRangeDirective as field 2. Either, both or neither may be
 * present, because the code enforces no choice between them. writeTo and computeSerializedSize
 * handle only non-null sub-messages, and mergeFrom builds a sub-message on demand before filling
 * it from the input.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class HistoryDeleteDirectiveSpecifics extends ExtendableMessageNano<HistoryDeleteDirectiveSpecifics> {
    private static volatile HistoryDeleteDirectiveSpecifics[] _emptyArray;
    public GlobalIdDirective globalIdDirective;
    public TimeRangeDirective timeRangeDirective;

    public static HistoryDeleteDirectiveSpecifics[] emptyArray() {
        if (_emptyArray != null) {
        } else {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray != null) {
                } else {
                    _emptyArray = new HistoryDeleteDirectiveSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    public HistoryDeleteDirectiveSpecifics() {
        this.clear();
    }

    /**
     * Both sub-messages are set to null (absent), unknown fields are dropped, and cachedSize is
     * reset to -1 so a stale size is not reused.
     */
    public HistoryDeleteDirectiveSpecifics clear() {
        this.globalIdDirective = null;
        this.timeRangeDirective = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.globalIdDirective != null) {
            output.writeMessage(1, this.globalIdDirective);
        }
        if (this.timeRangeDirective != null) {
            output.writeMessage(2, this.timeRangeDirective);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.globalIdDirective != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.globalIdDirective);
        }
        if (this.timeRangeDirective != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.timeRangeDirective);
        }
        return size;
    }

    @Override
    public HistoryDeleteDirectiveSpecifics mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // An existing sub-message is reused rather than replaced. A second tag-10 record
                // therefore merges into the first, appending ids and overwriting the times that
                // are present.
                case 10:
                    if (this.globalIdDirective == null) {
                        this.globalIdDirective = new GlobalIdDirective();
                    }
                    input.readMessage(this.globalIdDirective);
                    break;
                case 18:
                    if (this.timeRangeDirective == null) {
                        this.timeRangeDirective = new TimeRangeDirective();
                    }
                    input.readMessage(this.timeRangeDirective);
                    break;
                default:
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    /**
     * Parses into a fresh instance so no prior state is merged into; malformed bytes raise
     * InvalidProtocolBufferNanoException.
     */
    public static HistoryDeleteDirectiveSpecifics parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new HistoryDeleteDirectiveSpecifics(), data);
    }

    public static HistoryDeleteDirectiveSpecifics parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new HistoryDeleteDirectiveSpecifics()).mergeFrom(input);
    }
}
