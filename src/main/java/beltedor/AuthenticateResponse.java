/*
 * Holds an optional user identification as field 1 and converts it to and from protobuf nano wire
 * bytes. `parseFrom` builds a cleared instance and hands it to `mergeFrom`, which reads tags until
 * input ends. `writeTo` and `computeSerializedSize` both skip a null user, so an absent field
 * writes no bytes.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class AuthenticateResponse extends ExtendableMessageNano<AuthenticateResponse> {

    /**
     * Shared zero-length array, created once on first use; volatile so a thread outside the lock
     * sees the finished array.
     */
    private static volatile beltedor.AuthenticateResponse[] _emptyArray;
    public beltedor.UserIdentification user;

    public static beltedor.AuthenticateResponse[] emptyArray() {

        if (beltedor.AuthenticateResponse._emptyArray == null) {

            synchronized (InternalNano.LAZY_INIT_LOCK) {

                // Checked again under the lock because another thread may have created the array
                // between the first check and entering the lock.
                if (beltedor.AuthenticateResponse._emptyArray == null) {
                    beltedor.AuthenticateResponse._emptyArray = new beltedor.AuthenticateResponse[0];
                }
            }

        }

        return beltedor.AuthenticateResponse._emptyArray;

    }

    public AuthenticateResponse() {
        this.clear();
    }

    public beltedor.AuthenticateResponse clear() {

        this.user = null;
        this.unknownFieldData = null;
        // -1 marks the serialized size as not yet computed, so it is worked out again after a
        // reset.
        this.cachedSize = -1;

        return this;

    }

    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {

        if (this.user != null) {
            output.writeMessage(1, this.user);
        }

        // The superclass then writes any unknown fields kept from parsing, after field 1.
        super.writeTo(output);

    }

    protected int computeSerializedSize() {

        int size = super.computeSerializedSize();

        if (this.user != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.user);
        }

        return size;

    }

    public beltedor.AuthenticateResponse mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {

        while (true) {

            int tag = input.readTag();

            switch (tag) {

                // `readTag` yields 0 at the end of input, which ends the message.
                case 0: {
                    return this;
                }

                // 10 is field 1 shifted left three bits with wire type 2, the length-delimited
                // form used for embedded messages.
                case 10: {

                    // An existing user is reused, so a second field-1 entry merges into it rather
                    // than replacing it.
                    if (this.user == null) {
                        this.user = new beltedor.UserIdentification();
                    }

                    input.readMessage(this.user);

                    break;

                }

                default: {

                    // Unrecognised tags are kept for re-serialization; a false return stops
                    // parsing here.
                    if (!this.storeUnknownField(input, tag)) {
                        return this;
                    }

                }

            }

        }

    }

    public static beltedor.AuthenticateResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new beltedor.AuthenticateResponse(), data);
    }

    public static beltedor.AuthenticateResponse parseFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        return new beltedor.AuthenticateResponse().mergeFrom(input);
    }
}
