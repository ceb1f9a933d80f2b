/*
 * Carries two bools, foo and bar, as fields 1 and 2, parsing them from the wire and writing them
 * back in field order, followed by any unknown fields the base class kept. Both are written
 * unconditionally, so each must be non-null before writeTo or computeSerializedSize. Its field 1
 * matches the tag UnknownFieldsTestA reads, while field 2 is one that class keeps only as unknown
 * data.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class UnknownFieldsTestB extends ExtendableMessageNano<UnknownFieldsTestB> {

    private static volatile UnknownFieldsTestB[] _emptyArray;
    public Boolean bar;
    public Boolean foo;

    public UnknownFieldsTestB() {
        clear();
    }

    public static UnknownFieldsTestB[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UnknownFieldsTestB[0];
                }
            }
        }
        return _emptyArray;
    }

    public static UnknownFieldsTestB parseFrom(byte[] bArr) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UnknownFieldsTestB(), bArr);
    }

    public static UnknownFieldsTestB parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UnknownFieldsTestB().mergeFrom(input);
    }

    /**
     * Leaves both bools null, so a fresh instance cannot be written until both are assigned.
     */
    public UnknownFieldsTestB clear() {
        this.foo = null;
        this.bar = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeBool(1, this.foo.booleanValue());
        output.writeBool(2, this.bar.booleanValue());
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        // With no unknown fields this is 2 + 2 = 4 bytes: a tag byte and a value byte for each
        // bool.
        return (super.computeSerializedSize() + CodedOutputByteBufferNano.computeBoolSize(1, this.foo.booleanValue())) + CodedOutputByteBufferNano.computeBoolSize(2, this.bar.booleanValue());
    }

    public UnknownFieldsTestB mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tags 8 and 16 are fields 1 and 2 as varints; a field that appears twice keeps its
            // last value.
            if (tag == 8) {
                this.foo = Boolean.valueOf(input.readBool());
            } else if (tag == 16) {
                this.bar = Boolean.valueOf(input.readBool());
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
