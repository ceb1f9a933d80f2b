/*
 * Holds an optional flag and an optional string as a protocol buffer message built on the nano
 * runtime. A null field means the value is absent: writeTo and computeSerializedSize skip it, and
 * mergeFrom sets it only when its tag appears in the input. Fields with other tags are kept by
 * storeUnknownField and written back by the superclass, so a parse followed by a write keeps them.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

@SuppressWarnings("hiding")
public final class EnhancedBookmarksFlags extends ExtendableMessageNano<EnhancedBookmarksFlags> {

    /**
     * Shared zero-length array, created at most once under the library's lazy-init lock; volatile
     * plus the second null check stop two threads from each creating one.
     */
    private static volatile EnhancedBookmarksFlags[] _emptyArray;

    public static EnhancedBookmarksFlags[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new EnhancedBookmarksFlags[0];
                }
            }
        }
        return _emptyArray;
    }

    public Boolean enabled;

    public String extensionId;

    public EnhancedBookmarksFlags() {
        clear();
    }

    public EnhancedBookmarksFlags clear() {
        enabled = null;
        extensionId = null;
        unknownFieldData = null;
        // -1 marks the size as not yet computed, so the next size request recomputes it from the
        // current fields.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (enabled != null) {
            output.writeBool(1, enabled);
        }
        if (extensionId != null) {
            output.writeString(2, extensionId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (enabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, enabled);
        }
        if (extensionId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, extensionId);
        }
        return size;
    }

    @Override
    public EnhancedBookmarksFlags mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            // A tag is the field number times 8 plus the wire type: 8 is field 1 as a varint (1 *
            // 8 + 0) and 18 is field 2 length-delimited (2 * 8 + 2). A tag of 0 means the input is
            // exhausted.
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    enabled = input.readBool();
                    break;
                }
                case 18: {
                    extensionId = input.readString();
                    break;
                }
            }
        }
    }

    public static EnhancedBookmarksFlags parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new EnhancedBookmarksFlags(), data);
    }

    public static EnhancedBookmarksFlags parseFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new EnhancedBookmarksFlags().mergeFrom(input);
    }
}
