/*
 * Holds one image as raw bytes (field 1) plus optional width and height (fields 2 and 3, int32),
 * in protocol buffer form. FaviconImageSpecifics embeds an instance of it in each of its image
 * slots and reads into it through readMessage. Null fields are skipped on write and on size, and
 * mergeFrom overwrites a field each time its tag appears.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class FaviconData extends ExtendableMessageNano<FaviconData> {
    private static volatile FaviconData[] _emptyArray;
    /**
     * Null means no image. An empty array is not null, so it is still written as field 1 with
     * length 0.
     */
    public byte[] favicon;
    public Integer height;
    public Integer width;

    public static FaviconData[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new FaviconData[0];
                }
            }
        }
        return _emptyArray;
    }

    public FaviconData() {
        this.favicon = null;
        this.width = null;
        this.height = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    public FaviconData clear() {
        this.favicon = null;
        this.width = null;
        this.height = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.favicon != null) {
            output.writeBytes(1, this.favicon);
        }
        if (this.width != null) {
            // writeInt32 sign-extends a negative value into a ten-byte varint. A width of -1
            // therefore costs 11 bytes with its tag, while a width of 16 costs 2.
            output.writeInt32(2, this.width.intValue());
        }
        if (this.height != null) {
            output.writeInt32(3, this.height.intValue());
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.favicon != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(1, this.favicon);
        }
        if (this.width != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.width.intValue());
        }
        if (this.height != null) {
            return size + CodedOutputByteBufferNano.computeInt32Size(3, this.height.intValue());
        }
        return size;
    }

    public FaviconData mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 10 is field 1 as length-delimited bytes; 16 and 24 are fields 2 and 3 as
            // varints. A tag of 0 ends the loop at end of input.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                this.favicon = input.readBytes();
            } else if (tag == 16) {
                this.width = Integer.valueOf(input.readInt32());
            } else if (tag == 24) {
                this.height = Integer.valueOf(input.readInt32());
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static FaviconData parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Throws InvalidProtocolBufferNanoException on malformed input instead of returning a
        // partial result.
        return MessageNano.mergeFrom(new FaviconData(), data);
    }

    public static FaviconData parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new FaviconData().mergeFrom(input);
    }
}
