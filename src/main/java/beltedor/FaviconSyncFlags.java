/*
 * A two-field flag record: an on/off switch (field 1, bool) and an integer limit (field 2, int32),
 * each null when unset. writeTo and computeSerializedSize include only the set fields, in field
 * order. mergeFrom fills the fields from tags 8 and 16 (varint wire type) until the input ends,
 * and the parseFrom methods run it on a new instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class FaviconSyncFlags extends ExtendableMessageNano<FaviconSyncFlags> {
    private static volatile FaviconSyncFlags[] _emptyArray;
    public Boolean enabled;
    /**
     * The boxed type keeps 0 apart from unset. A limit of 0 is still written, taking 2 bytes.
     */
    public Integer faviconSyncLimit;

    public static FaviconSyncFlags[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new FaviconSyncFlags[0];
                }
            }
        }
        return _emptyArray;
    }

    public FaviconSyncFlags() {
        this.enabled = null;
        this.faviconSyncLimit = null;
        this.unknownFieldData = null;
        // -1 means no serialized size is cached yet.
        this.cachedSize = -1;
    }

    public FaviconSyncFlags clear() {
        this.enabled = null;
        this.faviconSyncLimit = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.enabled != null) {
            output.writeBool(1, this.enabled.booleanValue());
        }
        if (this.faviconSyncLimit != null) {
            output.writeInt32(2, this.faviconSyncLimit.intValue());
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.enabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.enabled.booleanValue());
        }
        if (this.faviconSyncLimit != null) {
            // For example, enabled true with a limit of 200 gives 2 bytes for the flag plus 1 tag
            // byte and 2 varint bytes for the limit, because 200 is above 127. That totals 5.
            return size + CodedOutputByteBufferNano.computeInt32Size(2, this.faviconSyncLimit.intValue());
        }
        return size;
    }

    public FaviconSyncFlags mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // readTag yields 0 once the input is exhausted, which returns the filled instance.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.enabled = Boolean.valueOf(input.readBool());
            } else if (tag == 16) {
                this.faviconSyncLimit = Integer.valueOf(input.readInt32());
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static FaviconSyncFlags parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed bytes raise InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new FaviconSyncFlags(), data);
    }

    public static FaviconSyncFlags parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new FaviconSyncFlags().mergeFrom(input);
    }
}
