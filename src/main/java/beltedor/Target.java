/*
 * Holds an optional destination message (field 1), an optional action message (field 2) and an
 * optional key string (field 3), and converts them to and from the protobuf wire format with the
 * nano runtime. parseFrom builds a new instance and fills it through mergeFrom. writeTo and
 * computeSerializedSize handle the same three fields in the same order and then let the superclass
 * add any retained unknown data.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class Target extends ExtendableMessageNano<Target> {

    private static volatile Target[] _emptyArray;
    public static Target[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            // Checking again under the shared runtime lock ensures only one zero-length Target
            // array is created, and the volatile field publishes it to every thread.
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Target[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional .beltedor.SyncedNotificationDestination destination = 1;
    public SyncedNotificationDestination destination;

    // optional .beltedor.SyncedNotificationAction action = 2;
    public SyncedNotificationAction action;

    // optional string target_key = 3;
    public String targetKey;

    public Target() {
        clear();
    }

    public Target clear() {
        destination = null;
        action = null;
        targetKey = null;
        unknownFieldData = null;
        // The value -1 marks the size as not yet computed, so the next size query measures the
        // cleared message.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.destination != null) {
            output.writeMessage(1, this.destination);
        }
        if (this.action != null) {
            output.writeMessage(2, this.action);
        }
        if (this.targetKey != null) {
            output.writeString(3, this.targetKey);
        }
        // Unknown fields kept during parsing are appended after the three known fields.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.destination != null) {
            // computeMessageSize counts the tag, the length prefix and the nested message's own
            // size, which must match what writeMessage emits.
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.destination);
        }
        if (this.action != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.action);
        }
        if (this.targetKey != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.targetKey);
        }
        return size;
    }

    @Override
    public Target mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of the input or of the enclosing length limit,
                // which ends the merge.
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2. A second occurrence is merged into the
                // existing destination instead of replacing it.
                case 10: {
                    if (this.destination == null) {
                        this.destination = new SyncedNotificationDestination();
                    }
                    input.readMessage(this.destination);
                    break;
                }
                // Tag 18 is field 2 with wire type 2, and it follows the same
                // create-once-then-merge rule as destination.
                case 18: {
                    if (this.action == null) {
                        this.action = new SyncedNotificationAction();
                    }
                    input.readMessage(this.action);
                    break;
                }
                // Tag 26 is field 3 with wire type 2. A later occurrence overwrites an earlier
                // targetKey.
                case 26: {
                    this.targetKey = input.readString();
                    break;
                }
                default: {
                    // Any other tag is stored as unknown data. If storeUnknownField returns false,
                    // parsing stops and returns the fields read so far.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    public static Target parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Target(), data);
    }

    public static Target parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new Target().mergeFrom(input);
    }
}
