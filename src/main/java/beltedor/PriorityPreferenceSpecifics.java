package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Carried through unread: no field of it is used, so every field is kept as an unknown field
 * and written back unchanged.
 */
public final class PriorityPreferenceSpecifics extends
        ExtendableMessageNano<PriorityPreferenceSpecifics> {

    public PriorityPreferenceSpecifics() {
        clear();
    }

    public PriorityPreferenceSpecifics clear() {
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        return this;
    }

    /**
     * No field is known here: only the unknown fields kept by mergeFrom are written, unchanged.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        return super.computeSerializedSize();
    }

    @Override
    public PriorityPreferenceSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of input.
                case 0:
                    return this;
                // Unrecognized tags are stored so writeTo can emit them again. False means an
                // end-group tag, which ends this message.
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    public static PriorityPreferenceSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PriorityPreferenceSpecifics(), data);
    }
}
