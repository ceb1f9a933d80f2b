/*
 * Pairs an optional int32 type identifier with an optional validity flag and converts them to and
 * from protocol buffer bytes through the nano runtime. mergeFrom reads tags 8 and 16 (fields 1 and
 * 2, both varint) into the boxed fields and stores other tags in unknownFieldData.
 * computeSerializedSize and writeTo include only non-null fields, then the unknown data.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class TypeHint extends ExtendableMessageNano<TypeHint> {

    private static volatile TypeHint[] _emptyArray;

    public static TypeHint[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new TypeHint[0];
                }
            }
        }
        return _emptyArray;
    }

    public TypeHint() {
        clear();
    }

    /**
     * Both fields return to null, meaning absent, and cachedSize -1 forces the next size query to
     * recompute.
     */
    public TypeHint clear() {
        dataTypeId = null;
        hasValidHint = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public TypeHint mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        // Fields absent from the input are left as they were. Parsing stops at the end of input
        // (tag 0), or when an unknown tag cannot be stored, such as an end-group tag.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.dataTypeId = input.readInt32();
                    break;
                }
                case 16: {
                    this.hasValidHint = input.readBool();
                    break;
                }
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        // For example, dataTypeId 5 with hasValidHint true costs 2 + 2 = 4 bytes. A negative
        // dataTypeId is sign-extended to a ten-byte varint, costing 11 for that field.
        int size = super.computeSerializedSize();
        if (this.dataTypeId != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.dataTypeId);
        }
        if (this.hasValidHint != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.hasValidHint);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.dataTypeId != null) {
            output.writeInt32(1, this.dataTypeId);
        }
        if (this.hasValidHint != null) {
            output.writeBool(2, this.hasValidHint);
        }
        super.writeTo(output);
    }

    public Integer dataTypeId;

    public Boolean hasValidHint;

    public static TypeHint parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new TypeHint(), data);
    }

    public static TypeHint parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new TypeHint().mergeFrom(input);
    }
}
