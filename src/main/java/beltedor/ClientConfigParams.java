/*
 * Holds a repeated list of int32 type ids and an optional boolean as a protobuf nano message, with
 * the same write, size and parse cycle as the other messages here. writeTo always writes the ids
 * unpacked, one tag-8 varint each, but mergeFrom accepts them both unpacked under tag 8 and packed
 * into one length-delimited block under tag 10, and appends them to whatever ids are already held.
 * computeSerializedSize counts one tag byte per id to match that unpacked writing.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ClientConfigParams extends ExtendableMessageNano<ClientConfigParams> {
    private static volatile ClientConfigParams[] _emptyArray;
    /**
     * Empty after clear; duplicates and order are kept as read.
     */
    public int[] enabledTypeIds;
    public Boolean tabsDatatypeEnabled;

    /**
     * @return a synchronized lazily initialized singleton array
     */
    public static ClientConfigParams[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ClientConfigParams[0];
                }
            }
        }
        return _emptyArray;
    }

    public ClientConfigParams() {
        clear();
    }

    public ClientConfigParams clear() {
        // A shared empty constant rather than null, so the length checks and arraycopy paths see
        // zero elements.
        enabledTypeIds = WireFormatNano.EMPTY_INT_ARRAY;
        tabsDatatypeEnabled = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.enabledTypeIds != null && this.enabledTypeIds.length > 0) {
            for (int i = 0; i < this.enabledTypeIds.length; i++) {
                // Each id gets its own tag, even when many are present.
                output.writeInt32(1, this.enabledTypeIds[i]);
            }
        }
        if (this.tabsDatatypeEnabled != null) {
            output.writeBool(2, this.tabsDatatypeEnabled);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.enabledTypeIds != null && this.enabledTypeIds.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.enabledTypeIds.length; i++) {
                // Negative ids take ten bytes each as sign-extended varints; for example, ids 1
                // and 300 add 1 and 2 bytes.
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.enabledTypeIds[i]);
            }
            size += dataSize;
            // One tag byte per element, because tag 8 fits in a single byte; for ids 1 and 300 the
            // field totals 3 + 2 = 5 bytes.
            size += 1 * this.enabledTypeIds.length;
        }
        if (this.tabsDatatypeEnabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.tabsDatatypeEnabled);
        }
        return size;
    }

    public ClientConfigParams mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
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
                case 8: {
                    // Unpacked run: counts the consecutive tag-8 values, grows the array once, and
                    // reads the last value without consuming a tag, so the outer loop sees the
                    // next one.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    int i = this.enabledTypeIds == null ? 0 : this.enabledTypeIds.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.enabledTypeIds, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readInt32();
                        input.readTag();
                    }
                    newArray[i] = input.readInt32();
                    this.enabledTypeIds = newArray;
                    break;
                }
                case 10: {
                    // Packed block: its byte length comes first, and pushLimit confines reads to
                    // it.
                    int length = input.readRawVarint32();
                    int limit = input.pushLimit(length);
                    int arrayLength = 0;
                    int startPos = input.getPosition();
                    // Varints have variable width, so the values are counted in one pass and then
                    // reread from startPos; a 3-byte block holding 1 and 300 counts two.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        arrayLength++;
                    }
                    input.rewindToPosition(startPos);
                    int i = this.enabledTypeIds == null ? 0 : this.enabledTypeIds.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.enabledTypeIds, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = input.readInt32();
                    }
                    this.enabledTypeIds = newArray;
                    // Restores the enclosing limit so reading continues after the block.
                    input.popLimit(limit);
                    break;
                }
                case 16: {
                    // The last occurrence wins.
                    this.tabsDatatypeEnabled = input.readBool();
                    break;
                }
            }
        }
    }

    public static ClientConfigParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ClientConfigParams(), data);
    }

    public static ClientConfigParams parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new ClientConfigParams().mergeFrom(input);
    }
}
