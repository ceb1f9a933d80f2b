/*
 * Holds five numeric throttling settings, one int32 and four doubles, and reads and writes them as
 * protocol buffer wire bytes through the nano runtime. mergeFrom dispatches on tags into the boxed
 * public fields and keeps unknown tags in the inherited unknownFieldData. computeSerializedSize
 * and writeTo then cover all five fields on every call, followed by the unknown data.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ThrottleParameters extends ExtendableMessageNano<ThrottleParameters> {

    private static volatile ThrottleParameters[] _emptyArray;

    public static ThrottleParameters[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ThrottleParameters[0];
                }
            }
        }
        return _emptyArray;
    }

    public ThrottleParameters() {
        clear();
    }

    public ThrottleParameters clear() {
        minMeasurePayloadSize = null;
        targetUtilization = null;
        measureIntervalMax = null;
        measureIntervalMin = null;
        observationWindow = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public ThrottleParameters mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.minMeasurePayloadSize = input.readInt32();
                    break;
                }
                case 17: {
                    this.targetUtilization = input.readDouble();
                    break;
                }
                case 25: {
                    this.measureIntervalMax = input.readDouble();
                    break;
                }
                case 33: {
                    this.measureIntervalMin = input.readDouble();
                    break;
                }
                case 41: {
                    this.observationWindow = input.readDouble();
                    break;
                }
                default: {
                    // Unrecognized tags are stored for later re-emission. A false return, given
                    // for an end-group tag, ends the parse early.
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
        // Each double costs nine bytes (one tag byte plus eight data bytes), so the four doubles
        // add 36. The int32 adds one tag byte plus its varint: 2 bytes in total for a value of
        // 100, and 11 for any negative value, which is sign-extended to ten varint bytes.
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.minMeasurePayloadSize);
        size += CodedOutputByteBufferNano.computeDoubleSize(2, this.targetUtilization);
        size += CodedOutputByteBufferNano.computeDoubleSize(3, this.measureIntervalMax);
        size += CodedOutputByteBufferNano.computeDoubleSize(4, this.measureIntervalMin);
        size += CodedOutputByteBufferNano.computeDoubleSize(5, this.observationWindow);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields are written in tag-number order. The output must stay consistent with
        // computeSerializedSize, since MessageNano.toByteArray allocates exactly the computed size
        // before calling writeTo.
        output.writeInt32(1, this.minMeasurePayloadSize);
        output.writeDouble(2, this.targetUtilization);
        output.writeDouble(3, this.measureIntervalMax);
        output.writeDouble(4, this.measureIntervalMin);
        output.writeDouble(5, this.observationWindow);
        super.writeTo(output);
    }

    public Integer minMeasurePayloadSize;

    public Double targetUtilization;

    public Double measureIntervalMax;

    public Double measureIntervalMin;

    public Double observationWindow;

    public static ThrottleParameters parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ThrottleParameters(), data);
    }

    public static ThrottleParameters parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ThrottleParameters().mergeFrom(input);
    }
}
