/*
 * Holds one list entry as a nano protocol buffer message: string id, name, parent id, page and
 * item ordinals, and an item type that parsing only accepts as 1 through 4. writeTo emits each
 * non-null field in field-number order, followed by the unknown fields kept by the superclass.
 * computeSerializedSize sums the same fields, so the two methods must change together. mergeFrom
 * reads tag by tag until end of input, and a later value for a field replaces an earlier one.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;

public final class AppListSpecifics extends
        ExtendableMessageNano<AppListSpecifics> {

    // Allowed values of the itemType field.
    public static final int TYPE_APP = 1;
    public static final int TYPE_REMOVE_DEFAULT_APP = 2;
    public static final int TYPE_FOLDER = 3;
    public static final int TYPE_URL = 4;

    /**
     * Field 1. Every field here is a reference type in which null means unset, and an unset field
     * is left out of the output.
     */
    public java.lang.String itemId;

    public java.lang.Integer itemType;

    public java.lang.String itemName;

    public java.lang.String parentId;

    public java.lang.String pageOrdinal;

    public java.lang.String itemOrdinal;

    /**
     * Shared zero-length array; volatile for the double-checked lazy set-up in emptyArray.
     */
    private static volatile AppListSpecifics[] _emptyArray;

    public static AppListSpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // The second check under the lock keeps racing threads from each creating an
                // array.
                if (_emptyArray == null) {
                    _emptyArray = new AppListSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }
    public AppListSpecifics() {
        // Starts from the cleared state, with all fields unset.
        clear();
    }

    /**
     * Sets every field to null and invalidates the cached size with -1 so that it is recomputed.
     */
    public AppListSpecifics clear() {
        itemId = null;
        itemType = null;
        itemName = null;
        parentId = null;
        pageOrdinal = null;
        itemOrdinal = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Fields are written in ascending field-number order, each only when non-null.
        if (this.itemId != null) {
            output.writeString(1, this.itemId);
        }
        if (this.itemType != null) {
            output.writeInt32(2, this.itemType);
        }
        if (this.itemName != null) {
            output.writeString(3, this.itemName);
        }
        if (this.parentId != null) {
            output.writeString(4, this.parentId);
        }
        if (this.pageOrdinal != null) {
            output.writeString(5, this.pageOrdinal);
        }
        if (this.itemOrdinal != null) {
            output.writeString(6, this.itemOrdinal);
        }
        // Unknown fields kept during parsing are written last.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the stored unknown fields and adds a tag-plus-value size for
        // each field writeTo would emit. For example, an itemType of 3 adds 2 bytes: one for the
        // tag and one for the varint.
        int size = super.computeSerializedSize();
        if (this.itemId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.itemId);
        }
        if (this.itemType != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.itemType);
        }
        if (this.itemName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.itemName);
        }
        if (this.parentId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.parentId);
        }
        if (this.pageOrdinal != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.pageOrdinal);
        }
        if (this.itemOrdinal != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.itemOrdinal);
        }
        return size;
    }

    @Override
    public AppListSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Runs until readTag returns 0 at end of input.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown tags are stored or skipped by the superclass; a false return ends
                    // parsing with what has been read.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // A tag is the field number times 8 plus the wire type. 10 is field 1
                // length-delimited, 16 is field 2 varint, and 26, 34, 42 and 50 are fields 3 to 6.
                case 10: {
                    this.itemId = input.readString();
                    break;
                }
                case 16: {
                    int value = input.readInt32();
                    switch (value) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.itemType = value;
                            break;
                        default:
                            // Any other number is read and dropped: continue jumps to the next tag
                            // and leaves itemType as it was.
                            continue;
                    }
                    break;
                }
                case 26: {
                    this.itemName = input.readString();
                    break;
                }
                case 34: {
                    this.parentId = input.readString();
                    break;
                }
                case 42: {
                    this.pageOrdinal = input.readString();
                    break;
                }
                case 50: {
                    this.itemOrdinal = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed bytes.
     */
    public static AppListSpecifics parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new AppListSpecifics(), data);
    }

    /**
     * Parses from the stream's current position into a new instance.
     */
    public static AppListSpecifics parseFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new AppListSpecifics().mergeFrom(input);
    }
}
