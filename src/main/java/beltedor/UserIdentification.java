/*
 * Holds three strings as fields 1 to 3 and converts them to and from the wire format. email is
 * written unconditionally, while fields 2 and 3 are written only when non-null, and
 * computeSerializedSize applies the same rule so the reported size matches writeTo. mergeFrom
 * fills whichever fields appear, leaves the rest as they were, and keeps unrecognised fields for
 * the base class to write back last.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class UserIdentification extends ExtendableMessageNano<UserIdentification> {

    private static volatile UserIdentification[] _emptyArray;
    public String displayName;
    public String email;
    public String obfuscatedId;

    public UserIdentification() {
        clear();
    }

    public static UserIdentification[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserIdentification[0];
                }
            }
        }
        return _emptyArray;
    }

    public static UserIdentification parseFrom(byte[] bArr) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserIdentification(), bArr);
    }

    public static UserIdentification parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UserIdentification().mergeFrom(input);
    }

    /**
     * All three strings start null; email is the one field that writeTo and computeSerializedSize
     * use without a null check.
     */
    public UserIdentification clear() {
        this.email = null;
        this.displayName = null;
        this.obfuscatedId = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeString(1, this.email);
        if (this.displayName != null) {
            output.writeString(2, this.displayName);
        }
        if (this.obfuscatedId != null) {
            output.writeString(3, this.obfuscatedId);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        // Strings are counted in UTF-8: for an email of "abc" that is 1 tag byte + 1 length byte +
        // 3 data bytes = 5.
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeStringSize(1, this.email);
        if (this.displayName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.displayName);
        }
        return this.obfuscatedId != null ? size + CodedOutputByteBufferNano.computeStringSize(3, this.obfuscatedId) : size;
    }

    public UserIdentification mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tags 10, 18 and 26 are fields 1, 2 and 3 with the length-delimited wire type (field
            // * 8 + 2).
            if (tag == 10) {
                this.email = input.readString();
            } else if (tag == 18) {
                this.displayName = input.readString();
            } else if (tag == 26) {
                this.obfuscatedId = input.readString();
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
