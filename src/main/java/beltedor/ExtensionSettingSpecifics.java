/*
 * Holds one extension setting as three optional strings (an extension id, a key and a value) and
 * converts it to and from the protocol buffer wire format. Each string stays null until it is set
 * or parsed, and null fields are left out of both the output and the size count. writeTo and
 * computeSerializedSize visit the fields in the same order, so the counted bytes match the written
 * bytes. The parseFrom methods feed a new instance through mergeFrom, which reads tags until the
 * input ends.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ExtensionSettingSpecifics extends ExtendableMessageNano<ExtensionSettingSpecifics> {
    private static volatile ExtensionSettingSpecifics[] _emptyArray;
    public String extensionId;
    public String key;
    public String value;

    /**
     * The volatile field lets callers skip the lock once the shared zero-length array exists. The
     * second null check, taken under the lock, stops two threads that both saw null from each
     * building an array.
     */
    public static ExtensionSettingSpecifics[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ExtensionSettingSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    public ExtensionSettingSpecifics() {
        this.extensionId = null;
        this.key = null;
        this.value = null;
        this.unknownFieldData = null;
        // -1 marks the serialized size as not yet computed, so the next size query recomputes it
        // instead of using a stale value.
        this.cachedSize = -1;
    }

    public ExtensionSettingSpecifics clear() {
        this.extensionId = null;
        this.key = null;
        this.value = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.extensionId != null) {
            output.writeString(1, this.extensionId);
        }
        if (this.key != null) {
            output.writeString(2, this.key);
        }
        if (this.value != null) {
            output.writeString(3, this.value);
        }
        // The base class appends whatever unknown fields mergeFrom stored, after the known fields.
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.extensionId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.extensionId);
        }
        if (this.key != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.key);
        }
        if (this.value != null) {
            return size + CodedOutputByteBufferNano.computeStringSize(3, this.value);
        }
        return size;
    }

    public ExtensionSettingSpecifics mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Each tag is the field number times 8 plus the wire type, so 10, 18 and 26 are fields
            // 1, 2 and 3 with the length-delimited type 2. A tag of 0 means the input is used up.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                this.extensionId = input.readString();
            } else if (tag == 18) {
                this.key = input.readString();
            } else if (tag == 26) {
                this.value = input.readString();
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ExtensionSettingSpecifics parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ExtensionSettingSpecifics(), data);
    }

    public static ExtensionSettingSpecifics parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ExtensionSettingSpecifics().mergeFrom(input);
    }
}
