/*
 * Carries one bool, foo, as field 1 and reads it back with mergeFrom, keeping any other field in
 * the input as unknown data that writeTo emits again after foo. Unlike an optional field, foo is
 * written unconditionally, so it must be set before writeTo or computeSerializedSize is called.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class UnknownFieldsTestA extends ExtendableMessageNano<UnknownFieldsTestA> {

    private static volatile UnknownFieldsTestA[] _emptyArray;
    public Boolean foo;

    public UnknownFieldsTestA() {
        clear();
    }

    public static UnknownFieldsTestA[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UnknownFieldsTestA[0];
                }
            }
        }
        return _emptyArray;
    }

    public static UnknownFieldsTestA parseFrom(byte[] bArr) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UnknownFieldsTestA(), bArr);
    }

    public static UnknownFieldsTestA parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UnknownFieldsTestA().mergeFrom(input);
    }

    public UnknownFieldsTestA clear() {
        this.foo = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Unboxing a null foo here throws NullPointerException.
        output.writeBool(1, this.foo.booleanValue());
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        // A set foo costs one tag byte and one value byte, so with no unknown fields the size is
        // 2.
        return super.computeSerializedSize() + CodedOutputByteBufferNano.computeBoolSize(1, this.foo.booleanValue());
    }

    public UnknownFieldsTestA mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 8 is field 1 as a varint. Any other tag, such as 16 for field 2, is stored as
            // unknown data instead of being dropped.
            if (tag == 8) {
                this.foo = Boolean.valueOf(input.readBool());
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
