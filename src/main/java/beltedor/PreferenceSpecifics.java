package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * One synced preference as a name and its serialized value. A null field is absent.
 */
public final class PreferenceSpecifics extends
        ExtendableMessageNano<PreferenceSpecifics> {

    // optional string name = 1;
    public String name;

    // optional string value = 2;
    public String value;

    public PreferenceSpecifics() {
        clear();
    }

    public PreferenceSpecifics clear() {
        name = null;
        value = null;
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        return this;
    }

    /**
     * Writes the present fields in ascending field number, then the kept unknown fields. Every
     * branch here has its twin in computeSerializedSize.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.name != null) {
            output.writeString(1, this.name);
        }
        if (this.value != null) {
            output.writeString(2, this.value);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if (this.value != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
        }
        return size;
    }

    @Override
    public PreferenceSpecifics mergeFrom(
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
                case 10: {
                    this.name = input.readString();
                    break;
                }
                case 18: {
                    this.value = input.readString();
                    break;
                }
            }
        }
    }

    public static PreferenceSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PreferenceSpecifics(), data);
    }
}
