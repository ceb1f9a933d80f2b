/*
 * Carries a list of experiment names and converts it to and from the protobuf wire format. clear()
 * sets the empty default used by the constructor; writeTo and computeSerializedSize both skip null
 * names, so the computed size matches the written bytes. mergeFrom appends each run of names it
 * reads to those already held.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Nano message for beltedor.ExperimentStatusRequest, holding only the repeated experiment_name
 * strings.
 */
public final class ExperimentStatusRequest extends ExtendableMessageNano<ExperimentStatusRequest> {

    private static volatile ExperimentStatusRequest[] _emptyArray;

    /**
     * Returns the shared empty array, creating it once under the library's lazy-init lock with a
     * second null check inside.
     */
    public static ExperimentStatusRequest[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ExperimentStatusRequest[0];
                }
            }
        }
        return _emptyArray;
    }

    // repeated string experiment_name = 1;
    public String[] experimentName;

    public ExperimentStatusRequest() {
        clear();
    }

    /**
     * Resetting cachedSize to -1 forces the next size query to recompute rather than reuse a stale
     * value.
     */
    public ExperimentStatusRequest clear() {
        experimentName = WireFormatNano.EMPTY_STRING_ARRAY;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(
            CodedOutputByteBufferNano output) throws java.io.IOException {
        // Each non-null name is written as its own tagged field-1 string.
        if (this.experimentName != null && this.experimentName.length > 0) {
            for (int i = 0; i < this.experimentName.length; i++) {
                String element = this.experimentName[i];
                if (element != null) {
                    output.writeString(1, element);
                }
            }
        }
        // Kept unknown fields follow the names.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.experimentName != null && this.experimentName.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.experimentName.length; i++) {
                String element = this.experimentName[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // Tag 10 fits in one byte, so each name adds one byte beyond its length-prefixed data;
            // three 4-byte names come to 3 × 5 + 3 = 18.
            size += 1 * dataCount;
        }
        return size;
    }

    @Override
    public ExperimentStatusRequest mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Tag 10 is field 1 with the length-delimited wire type; 0 means the input has ended.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Any other field is stored in unknownFieldData for later writing; a false
                    // result ends the parse.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                            10);
                    int i = this.experimentName == null ? 0 : this.experimentName.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.experimentName, 0, newArray, 0, i);
                    }
                    // readTag after each name except the last consumes the identical tag that
                    // starts the next one.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.experimentName = newArray;
                    break;
                }
            }
        }
    }

    public static ExperimentStatusRequest parseFrom(
            byte[] data) throws InvalidProtocolBufferNanoException {
        // Rejects malformed bytes with InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new ExperimentStatusRequest(), data);
    }

    public static ExperimentStatusRequest parseFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        return new ExperimentStatusRequest().mergeFrom(input);
    }
}
