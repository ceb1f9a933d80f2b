package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * One exported Nigori key: its name and the raw user, encryption and MAC key bytes.
 */
public final class NigoriKey extends
        ExtendableMessageNano<NigoriKey> {

    /**
     * Volatile so the double-checked lazy initialization below publishes the array fully to other
     * threads.
     */
    private static volatile NigoriKey[] _emptyArray;
    public static NigoriKey[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new NigoriKey[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional string name = 1;
    public String name;

    // optional bytes user_key = 2;
    public byte[] userKey;

    // optional bytes encryption_key = 3;
    public byte[] encryptionKey;

    // optional bytes mac_key = 4;
    public byte[] macKey;

    public NigoriKey() {
        clear();
    }

    public NigoriKey clear() {
        name = null;
        userKey = null;
        encryptionKey = null;
        macKey = null;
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
        if (this.userKey != null) {
            output.writeBytes(2, this.userKey);
        }
        if (this.encryptionKey != null) {
            output.writeBytes(3, this.encryptionKey);
        }
        if (this.macKey != null) {
            output.writeBytes(4, this.macKey);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if (this.userKey != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.userKey);
        }
        if (this.encryptionKey != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(3, this.encryptionKey);
        }
        if (this.macKey != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(4, this.macKey);
        }
        return size;
    }

    @Override
    public NigoriKey mergeFrom(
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
                    this.userKey = input.readBytes();
                    break;
                }
                case 26: {
                    this.encryptionKey = input.readBytes();
                    break;
                }
                case 34: {
                    this.macKey = input.readBytes();
                    break;
                }
            }
        }
    }

    public static NigoriKey parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NigoriKey(), data);
    }
}
