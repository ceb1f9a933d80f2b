/*
 * Holds one saved-password record as six optional strings and converts it to and from protobuf
 * bytes. parseFrom creates an empty instance, and mergeFrom then reads tags until the input ends,
 * storing each recognized string field. writeTo writes every non-null field, and
 * computeSerializedSize adds up the same fields to get the byte count. Field numbers run from 3 to
 * 8, so tags for fields 1 and 2 are kept as unknown data.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Plain saved-password record. It travels encrypted inside PasswordSpecifics.encrypted and is
 * kept decrypted in client_only_encrypted_data. A null field is absent.
 */
public final class PasswordSpecificsData extends
        ExtendableMessageNano<PasswordSpecificsData> {

    // optional string origin = 3;
    public String origin;

    // optional string action = 4;
    public String action;

    // optional string username_element = 5;
    public String usernameElement;

    // optional string username_value = 6;
    public String usernameValue;

    // optional string password_element = 7;
    public String passwordElement;

    // optional string password_value = 8;
    public String passwordValue;

    public PasswordSpecificsData() {
        clear();
    }

    /**
     * Resets every field and the kept unknown data to absent and returns this, so the constructor
     * starts each instance with nothing set.
     */
    public PasswordSpecificsData clear() {
        origin = null;
        action = null;
        usernameElement = null;
        usernameValue = null;
        passwordElement = null;
        passwordValue = null;
        unknownFieldData = null;
        // The value -1 marks the size as not yet computed, so a size cached before clear is not
        // reused.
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
        // An empty string is not null, so it is still written as a field with length zero.
        if (this.origin != null) {
            output.writeString(3, this.origin);
        }
        if (this.action != null) {
            output.writeString(4, this.action);
        }
        if (this.usernameElement != null) {
            output.writeString(5, this.usernameElement);
        }
        if (this.usernameValue != null) {
            output.writeString(6, this.usernameValue);
        }
        if (this.passwordElement != null) {
            output.writeString(7, this.passwordElement);
        }
        if (this.passwordValue != null) {
            output.writeString(8, this.passwordValue);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the unknown fields kept by mergeFrom, so they are counted even
        // though writeTo emits them last.
        int size = super.computeSerializedSize();
        if (this.origin != null) {
            // The size is one tag byte, plus the length varint, plus the UTF-8 bytes. For example,
            // an origin of "abc" adds 1 + 1 + 3 = 5.
            size += CodedOutputByteBufferNano.computeStringSize(3, this.origin);
        }
        if (this.action != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.action);
        }
        if (this.usernameElement != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.usernameElement);
        }
        if (this.usernameValue != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.usernameValue);
        }
        if (this.passwordElement != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.passwordElement);
        }
        if (this.passwordValue != null) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.passwordValue);
        }
        return size;
    }

    @Override
    public PasswordSpecificsData mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Each tag is the field number times 8 plus the wire type, and a tag of 0 means the
            // input has ended.
            int tag = input.readTag();
            switch (tag) {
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
                // 26 is 3 * 8 + 2, which is field 3 sent length-delimited. Cases 34 through 66
                // follow the same rule for fields 4 to 8. The same field number sent with another
                // wire type gets a different tag, falls to default, and is kept as unknown data.
                case 26: {
                    // If a field appears more than once, the later value overwrites the earlier
                    // one.
                    this.origin = input.readString();
                    break;
                }
                case 34: {
                    this.action = input.readString();
                    break;
                }
                case 42: {
                    this.usernameElement = input.readString();
                    break;
                }
                case 50: {
                    this.usernameValue = input.readString();
                    break;
                }
                case 58: {
                    this.passwordElement = input.readString();
                    break;
                }
                case 66: {
                    this.passwordValue = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Malformed bytes raise InvalidProtocolBufferNanoException instead of returning a partly
     * filled record.
     */
    public static PasswordSpecificsData parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PasswordSpecificsData(), data);
    }
}
