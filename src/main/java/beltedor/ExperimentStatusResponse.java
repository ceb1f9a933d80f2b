/*
 * Carries an optional polling interval and a list of experiment settings, converting them to and
 * from the protobuf wire format. The Integer field uses null for "not present", so writeTo and
 * computeSerializedSize include it only when set. Both walk the experiment list the same way and
 * skip null entries. mergeFrom reads tags until the input ends: a later poll interval overwrites
 * an earlier one, and each run of experiment entries is appended to the list.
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
 * Nano message for beltedor.ExperimentStatusResponse: an optional poll interval plus repeated
 * experiment entries.
 */
public final class ExperimentStatusResponse extends ExtendableMessageNano<ExperimentStatusResponse> {

    private static volatile ExperimentStatusResponse[] _emptyArray;

    /**
     * Shared zero-length array, created once under the library lock with a second check inside it.
     */
    public static ExperimentStatusResponse[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ExperimentStatusResponse[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional int32 poll_interval_seconds = 1;
    public Integer pollIntervalSeconds;

    // repeated .beltedor.ExperimentsSpecifics experiment = 2;
    public ExperimentsSpecifics[] experiment;

    public ExperimentStatusResponse() {
        clear();
    }

    /**
     * Returns to the state of a new instance; a cachedSize of -1 marks the size as not yet
     * computed.
     */
    public ExperimentStatusResponse clear() {
        pollIntervalSeconds = null;
        experiment = ExperimentsSpecifics.emptyArray();
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(
            CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.pollIntervalSeconds != null) {
            // Auto-unboxes the Integer; the null check above keeps an absent value from failing
            // here.
            output.writeInt32(1, this.pollIntervalSeconds);
        }
        if (this.experiment != null && this.experiment.length > 0) {
            for (int i = 0; i < this.experiment.length; i++) {
                ExperimentsSpecifics element = this.experiment[i];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.pollIntervalSeconds != null) {
            // A negative interval encodes as a ten-byte varint, so with its tag it costs eleven
            // bytes.
            size += CodedOutputByteBufferNano
                    .computeInt32Size(1, this.pollIntervalSeconds);
        }
        if (this.experiment != null && this.experiment.length > 0) {
            for (int i = 0; i < this.experiment.length; i++) {
                ExperimentsSpecifics element = this.experiment[i];
                if (element != null) {
                    // Each entry adds its tag byte, length prefix and nested body, matching the
                    // message writes in writeTo.
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(2, element);
                }
            }
        }
        return size;
    }

    @Override
    public ExperimentStatusResponse mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Tag 8 is field 1 as a varint and tag 18 is field 2 as length-delimited; 0 ends the
            // input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // A repeated field-1 value simply overwrites, so the last one read wins.
                    this.pollIntervalSeconds = input.readInt32();
                    break;
                }
                case 18: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                            18);
                    int i = this.experiment == null ? 0 : this.experiment.length;
                    ExperimentsSpecifics[] newArray = new ExperimentsSpecifics[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.experiment, 0, newArray, 0, i);
                    }
                    // Between entries, readTag consumes the next identical tag; the last entry
                    // leaves the following tag for the outer loop.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new ExperimentsSpecifics();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new ExperimentsSpecifics();
                    input.readMessage(newArray[i]);
                    this.experiment = newArray;
                    break;
                }
            }
        }
    }

    public static ExperimentStatusResponse parseFrom(
            byte[] data) throws InvalidProtocolBufferNanoException {
        // Parses a whole byte array, throwing InvalidProtocolBufferNanoException on malformed
        // data.
        return MessageNano.mergeFrom(new ExperimentStatusResponse(), data);
    }

    public static ExperimentStatusResponse parseFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Reads the stream until a zero tag or an end-group tag.
        return new ExperimentStatusResponse().mergeFrom(input);
    }
}
