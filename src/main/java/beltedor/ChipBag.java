package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Opaque server state that the client stores and sends back unchanged (bag_of_chips).
 * Its fields are kept as unknown fields and written back unchanged.
 */
public final class ChipBag extends
        ExtendableMessageNano<ChipBag> {

    public ChipBag() {
        clear();
    }

    public ChipBag clear() {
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
    public ChipBag mergeFrom(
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

    public static ChipBag parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ChipBag(), data);
    }
}
