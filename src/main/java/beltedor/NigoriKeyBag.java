package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * All known Nigori keys. Its bytes are what the nigori node's encryption_keybag encrypts.
 */
public final class NigoriKeyBag extends
        ExtendableMessageNano<NigoriKeyBag> {

    // repeated .beltedor.NigoriKey key = 2;
    public NigoriKey[] key;

    public NigoriKeyBag() {
        clear();
    }

    public NigoriKeyBag clear() {
        key = NigoriKey.emptyArray();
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
        if (this.key != null && this.key.length > 0) {
            for (int i = 0; i < this.key.length; i++) {
                NigoriKey element = this.key[i];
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
        if (this.key != null && this.key.length > 0) {
            for (int i = 0; i < this.key.length; i++) {
                NigoriKey element = this.key[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }
        return size;
    }

    @Override
    public NigoriKeyBag mergeFrom(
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
                // Tag 18 is field 2, length-delimited. Consecutive entries are read in one pass
                // and appended after the ones already present.
                case 18: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    int i = this.key == null ? 0 : this.key.length;
                    NigoriKey[] newArray = new NigoriKey[i + arrayLength];
                    if (i != 0) {
                        java.lang.System.arraycopy(this.key, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new NigoriKey();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new NigoriKey();
                    input.readMessage(newArray[i]);
                    this.key = newArray;
                    break;
                }
            }
        }
    }

    public static NigoriKeyBag parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NigoriKeyBag(), data);
    }
}
