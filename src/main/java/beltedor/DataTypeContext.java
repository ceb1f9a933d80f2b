/*
 * Ties a raw byte payload to a data type id and a 64-bit version as a protocol buffer nano message
 * and converts it to and from the wire format. All three fields are optional and null when absent.
 * mergeFrom reads tags 8, 18 and 24 into them and keeps any other tag as unknown data, which
 * writeTo writes back.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class DataTypeContext extends ExtendableMessageNano<DataTypeContext> {
    private static volatile DataTypeContext[] _emptyArray;
    /**
     * A non-null empty array is still written, as a zero-length field 2, so it differs on the wire
     * from null.
     */
    public byte[] context;
    public Integer dataTypeId;
    public Long version;

    public static DataTypeContext[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DataTypeContext[0];
                }
            }
        }
        return _emptyArray;
    }

    public DataTypeContext() {
        clear();
    }

    public DataTypeContext clear() {
        this.dataTypeId = null;
        this.context = null;
        this.version = null;
        this.unknownFieldData = null;
        // A value of -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.dataTypeId != null) {
            output.writeInt32(1, this.dataTypeId.intValue());
        }
        if (this.context != null) {
            // Written as a length prefix followed by the bytes, and computeBytesSize counts both
            // parts.
            output.writeBytes(2, this.context);
        }
        if (this.version != null) {
            output.writeInt64(3, this.version.longValue());
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.dataTypeId != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.dataTypeId.intValue());
        }
        if (this.context != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.context);
        }
        if (this.version != null) {
            // The last field is added in the return, which gives the same total as adding it to
            // size first.
            return size + CodedOutputByteBufferNano.computeInt64Size(3, this.version.longValue());
        }
        return size;
    }

    public DataTypeContext mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 8 is field 1 varint, 18 is field 2 length-delimited and 24 is field 3 varint. A
            // later occurrence of a field replaces the earlier value.
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                this.dataTypeId = Integer.valueOf(input.readInt32());
            } else if (tag == 18) {
                // Replaces any earlier context rather than appending to it.
                this.context = input.readBytes();
            } else if (tag == 24) {
                this.version = Long.valueOf(input.readInt64());
            } else if (!storeUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }

    /**
     * Parses a complete byte array into a new message; malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static DataTypeContext parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DataTypeContext(), data);
    }

    public static DataTypeContext parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new DataTypeContext().mergeFrom(input);
    }
}
