/*
 * Holds seven optional int32 settings and a repeated list of CustomNudgeDelay messages as a
 * protobuf nano message, and encodes them to and decodes them from the protobuf wire format. A
 * null Integer means the field is absent: writeTo and computeSerializedSize skip it, and mergeFrom
 * sets it only when its tag appears. computeSerializedSize must count exactly what writeTo emits,
 * field by field, because the library uses that size to frame nested messages. Fields 1 to 7
 * travel as varints under tags 8 to 56, and field 8 travels as length-delimited messages under tag
 * 66; the base class keeps any other tag as unknown field data.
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

public final class ClientCommand extends ExtendableMessageNano<ClientCommand> {
    /**
     * Shared zero-length array handed out by emptyArray; volatile so the double-checked
     * initialization below publishes it fully to other threads.
     */
    private static volatile ClientCommand[] _emptyArray;
    public Integer setSyncPollInterval;
    public Integer setSyncLongPollInterval;
    public Integer maxCommitBatchSize;
    public Integer sessionsCommitDelaySeconds;
    public Integer throttleDelaySeconds;
    public Integer clientInvalidationHintBufferSize;
    public Integer guRetryDelaySeconds;
    /**
     * Null elements are skipped one by one when writing and sizing; mergeFrom also accepts a null
     * array and treats it as empty.
     */
    public CustomNudgeDelay[] customNudgeDelays;

    /**
     * @return a synchronized lazily initialized singleton array
     */
    public static ClientCommand[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                // Checked again under the lock so that two threads racing past the first check
                // create only one array.
                if (_emptyArray == null) {
                    _emptyArray = new ClientCommand[0];
                }
            }
        }
        return _emptyArray;
    }

    public ClientCommand() {
        // Runs clear so a new message starts with every field absent and no cached size.
        clear();
    }

    public ClientCommand clear() {
        setSyncPollInterval = null;
        setSyncLongPollInterval = null;
        maxCommitBatchSize = null;
        sessionsCommitDelaySeconds = null;
        throttleDelaySeconds = null;
        clientInvalidationHintBufferSize = null;
        guRetryDelaySeconds = null;
        customNudgeDelays = CustomNudgeDelay.emptyArray();
        unknownFieldData = null;
        // -1 marks the cached size as not computed, so the next size query recomputes it after the
        // reset.
        cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.setSyncPollInterval != null) {
            output.writeInt32(1, this.setSyncPollInterval);
        }
        if (this.setSyncLongPollInterval != null) {
            output.writeInt32(2, this.setSyncLongPollInterval);
        }
        if (this.maxCommitBatchSize != null) {
            output.writeInt32(3, this.maxCommitBatchSize);
        }
        if (this.sessionsCommitDelaySeconds != null) {
            output.writeInt32(4, this.sessionsCommitDelaySeconds);
        }
        if (this.throttleDelaySeconds != null) {
            output.writeInt32(5, this.throttleDelaySeconds);
        }
        if (this.clientInvalidationHintBufferSize != null) {
            output.writeInt32(6, this.clientInvalidationHintBufferSize);
        }
        if (this.guRetryDelaySeconds != null) {
            output.writeInt32(7, this.guRetryDelaySeconds);
        }
        if (this.customNudgeDelays != null && this.customNudgeDelays.length > 0) {
            for (int i = 0; i < this.customNudgeDelays.length; i++) {
                CustomNudgeDelay element = this.customNudgeDelays[i];
                if (element != null) {
                    // Each non-null element becomes its own tag-66 length-delimited record, in
                    // array order.
                    output.writeMessage(8, element);
                }
            }
        }
        // Unknown fields and extensions are written after the known ones.
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.setSyncPollInterval != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.setSyncPollInterval);
        }
        if (this.setSyncLongPollInterval != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.setSyncLongPollInterval);
        }
        if (this.maxCommitBatchSize != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.maxCommitBatchSize);
        }
        if (this.sessionsCommitDelaySeconds != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.sessionsCommitDelaySeconds);
        }
        if (this.throttleDelaySeconds != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.throttleDelaySeconds);
        }
        if (this.clientInvalidationHintBufferSize != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.clientInvalidationHintBufferSize);
        }
        if (this.guRetryDelaySeconds != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.guRetryDelaySeconds);
        }
        if (this.customNudgeDelays != null && this.customNudgeDelays.length > 0) {
            for (int i = 0; i < this.customNudgeDelays.length; i++) {
                CustomNudgeDelay element = this.customNudgeDelays[i];
                if (element != null) {
                    // Mirrors the null skip in writeTo; counting a null element here would make
                    // the declared size disagree with the bytes written.
                    size += CodedOutputByteBufferNano.computeMessageSize(8, element);
                }
            }
        }
        return size;
    }

    public ClientCommand mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 means the end of input.
                case 0:
                    return this;
                default: {
                    // When storeUnknownField declines a tag, parsing stops and returns what has
                    // been read so far.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // A tag is the field number times 8 plus the wire type, so 8 is field 1 as a
                // varint; a repeated scalar tag overwrites the earlier value, so the last one
                // wins.
                case 8: {
                    this.setSyncPollInterval = input.readInt32();
                    break;
                }
                case 16: {
                    this.setSyncLongPollInterval = input.readInt32();
                    break;
                }
                case 24: {
                    this.maxCommitBatchSize = input.readInt32();
                    break;
                }
                case 32: {
                    this.sessionsCommitDelaySeconds = input.readInt32();
                    break;
                }
                case 40: {
                    this.throttleDelaySeconds = input.readInt32();
                    break;
                }
                case 48: {
                    this.clientInvalidationHintBufferSize = input.readInt32();
                    break;
                }
                case 56: {
                    this.guRetryDelaySeconds = input.readInt32();
                    break;
                }
                case 66: {
                    // Counts this record plus the tag-66 records that follow it back to back, so
                    // the array grows once per run; for example, two stored elements plus three
                    // incoming give an array of five.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                    int i = this.customNudgeDelays == null ? 0 : this.customNudgeDelays.length;
                    CustomNudgeDelay[] newArray = new CustomNudgeDelay[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.customNudgeDelays, 0, newArray, 0, i);
                    }
                    // Fills all but the last new slot and consumes the next repeated tag after
                    // each; in the example, slots 2 and 3.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new CustomNudgeDelay();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // The last slot is read without consuming a tag, which leaves the following
                    // tag for the outer loop; runs of tag 66 separated by other fields append to
                    // the array rather than replace it.
                    newArray[i] = new CustomNudgeDelay();
                    input.readMessage(newArray[i]);
                    this.customNudgeDelays = newArray;
                    break;
                }
            }
        }
    }

    public static ClientCommand parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Parses a whole byte array into a fresh message; malformed data raises
        // InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new ClientCommand(), data);
    }

    public static ClientCommand parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        // Reads until the end of input or until parsing stops on a declined tag.
        return new ClientCommand().mergeFrom(input);
    }
}
