package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * An encrypted payload: the name of the key that encrypted it and the Base64 blob (IV, ciphertext,
 * HMAC) that Nigori.encrypt returns.
 */
public final class EncryptedData extends
        ExtendableMessageNano<EncryptedData> {

    // optional string key_name = 1;
    public String keyName;

    // optional string blob = 2;
    public String blob;

    public EncryptedData() {
        clear();
    }

    public EncryptedData clear() {
        keyName = null;
        blob = null;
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
        if (this.keyName != null) {
            output.writeString(1, this.keyName);
        }
        if (this.blob != null) {
            output.writeString(2, this.blob);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.keyName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.keyName);
        }
        if (this.blob != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.blob);
        }
        return size;
    }

    @Override
    public EncryptedData mergeFrom(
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
                    this.keyName = input.readString();
                    break;
                }
                case 18: {
                    this.blob = input.readString();
                    break;
                }
            }
        }
    }

    public static EncryptedData parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new EncryptedData(), data);
    }
}
