/*
 * Holds one garbage-collection rule as a nano protobuf message. It has a type code, which parsing
 * keeps only when it is 0 to 3, plus optional version, age-in-days and item-count limits, each
 * boxed so that null means absent. clear() resets every field and the cached size. writeTo and
 * computeSerializedSize handle only the non-null fields, in field-number order, and then defer to
 * the superclass for unknown fields. mergeFrom reads tags until end of input and overwrites the
 * fields it recognises, and both parseFrom overloads start from a fresh instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class GarbageCollectionDirective extends
        ExtendableMessageNano<GarbageCollectionDirective> {

    private static volatile GarbageCollectionDirective[] _emptyArray;
    /**
     * Double-checked lazy creation: the volatile field lets readers skip the lock once it is set,
     * and the second null test under the shared library lock stops two threads from each creating
     * an array.
     */
    public static GarbageCollectionDirective[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GarbageCollectionDirective[0];
                }
            }
        }
        return _emptyArray;
    }

    // Accepted values of type.
    public static final int UNKNOWN = 0;
    public static final int VERSION_WATERMARK = 1;
    public static final int AGE_WATERMARK = 2;
    public static final int MAX_ITEM_COUNT = 3;

    public Integer type;

    public Long versionWatermark;

    public Integer ageWatermarkInDays;

    public Integer maxNumberOfItems;

    public GarbageCollectionDirective() {
        clear();
    }

    public GarbageCollectionDirective clear() {
        type = null;
        versionWatermark = null;
        ageWatermarkInDays = null;
        maxNumberOfItems = null;
        // Dropping unknownFieldData and setting cachedSize to -1 marks the size as not yet
        // computed, so a reused instance does not report the size of its previous contents.
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.type != null) {
            output.writeInt32(1, this.type);
        }
        if (this.versionWatermark != null) {
            output.writeInt64(2, this.versionWatermark);
        }
        if (this.ageWatermarkInDays != null) {
            output.writeInt32(3, this.ageWatermarkInDays);
        }
        if (this.maxNumberOfItems != null) {
            output.writeInt32(4, this.maxNumberOfItems);
        }
        // Unknown fields kept by mergeFrom are written after the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.type != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }
        if (this.versionWatermark != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.versionWatermark);
        }
        if (this.ageWatermarkInDays != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.ageWatermarkInDays);
        }
        if (this.maxNumberOfItems != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.maxNumberOfItems);
        }
        return size;
    }

    @Override
    public GarbageCollectionDirective mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            // Each tag is the field number shifted left by three plus the wire type: 8 is field 1
            // varint, 16 field 2, 24 field 3 and 32 field 4, while readTag gives 0 at end of
            // input.
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unrecognised tags are kept in unknownFieldData; a false result ends parsing
                    // here and returns what has been read so far.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    int value = input.readInt32();
                    // A type value outside 0 to 3 is read and dropped, so type keeps whatever it
                    // held before; reading 7 into a fresh instance leaves type null.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.type = value;
                            break;
                        default:
                            // ignore - constant not found in enum definitions in this file.
                            break;
                    }
                    break;
                }
                case 16: {
                    this.versionWatermark = input.readInt64();
                    break;
                }
                case 24: {
                    this.ageWatermarkInDays = input.readInt32();
                    break;
                }
                case 32: {
                    this.maxNumberOfItems = input.readInt32();
                    break;
                }
            }
        }
    }

    public static GarbageCollectionDirective parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GarbageCollectionDirective(), data);
    }

    public static GarbageCollectionDirective parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new GarbageCollectionDirective().mergeFrom(input);
    }
}
