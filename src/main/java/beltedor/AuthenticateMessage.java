/*
 * Carries an auth token as protobuf field 1 and converts it to and from the wire format. Unlike
 * the optional fields elsewhere, the token is written and sized without a null check, so authToken
 * needs a value before writeTo or a size computation is called.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class AuthenticateMessage extends
        ExtendableMessageNano<AuthenticateMessage> {

    private static volatile AuthenticateMessage[] _emptyArray;
    public static AuthenticateMessage[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AuthenticateMessage[0];
                }
            }
        }
        return _emptyArray;
    }

    // required string auth_token = 1;
    public String authToken;

    public AuthenticateMessage() {
        clear();
    }

    public AuthenticateMessage clear() {
        // A cleared message has no token, so one must be set again before serializing.
        authToken = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // There is no presence test: field 1 is emitted on every call, before any retained unknown
        // fields.
        output.writeString(1, this.authToken);
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Counted unconditionally to match writeTo.
        size += CodedOutputByteBufferNano.computeStringSize(1, this.authToken);
        return size;
    }

    @Override
    public AuthenticateMessage mergeFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Other tags go to the base class, and a false result ends parsing.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // A later field 1 overwrites an earlier token; if no field 1 arrives,
                    // authToken stays null.
                    this.authToken = input.readString();
                    break;
                }
            }
        }
    }

    public static AuthenticateMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses a full byte array into a new message; malformed data raises
        // InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new AuthenticateMessage(), data);
    }

    public static AuthenticateMessage parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new AuthenticateMessage().mergeFrom(input);
    }
}
