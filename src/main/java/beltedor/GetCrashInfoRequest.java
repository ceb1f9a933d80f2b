/*
 * A nano protobuf request message with an optional string crash id in field 1 and an optional
 * 64-bit crash time in field 2; null marks either as absent. The constructor runs clear(), so each
 * instance starts empty with an uncomputed size. Serialization emits the present fields in field
 * order and then the unknown fields. mergeFrom fills fields from a tag loop that ends at tag 0.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class GetCrashInfoRequest extends
        ExtendableMessageNano<GetCrashInfoRequest> {

    private static volatile GetCrashInfoRequest[] _emptyArray;
    public static GetCrashInfoRequest[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetCrashInfoRequest[0];
                }
            }
        }
        return _emptyArray;
    }

    public String crashId;

    /**
     * Boxed so that an unset time can be told apart from a value of 0, since only null keeps it
     * out of the output.
     */
    public Long crashTimeMillis;

    public GetCrashInfoRequest() {
        clear();
    }

    public GetCrashInfoRequest clear() {
        crashId = null;
        crashTimeMillis = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.crashId != null) {
            // Strings are written length-delimited as UTF-8, so the encoded size depends on the
            // characters and not just on length().
            output.writeString(1, this.crashId);
        }
        if (this.crashTimeMillis != null) {
            output.writeInt64(2, this.crashTimeMillis);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.crashId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.crashId);
        }
        if (this.crashTimeMillis != null) {
            // Int64 values are sized as plain varints, so a negative time takes ten value bytes
            // plus one tag byte.
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.crashTimeMillis);
        }
        return size;
    }

    @Override
    public GetCrashInfoRequest mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 is field 1 with the length-delimited wire type; tag 16 is field 2 as a
                // varint.
                case 10: {
                    this.crashId = input.readString();
                    break;
                }
                case 16: {
                    this.crashTimeMillis = input.readInt64();
                    break;
                }
            }
        }
    }

    public static GetCrashInfoRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetCrashInfoRequest(), data);
    }

    public static GetCrashInfoRequest parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new GetCrashInfoRequest().mergeFrom(input);
    }
}
