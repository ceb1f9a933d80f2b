/*
 * Holds one datatype's association statistics as a protocol buffer nano message: item counts, data
 * versions, an error flag, microsecond timings and two lists of datatype ids. Scalar fields use
 * wrapper types, so null means the field is absent, and clear() sets that state for every scalar.
 * writeTo emits each non-null scalar and each non-empty list in ascending field-number order.
 * computeSerializedSize mirrors writeTo byte for byte. mergeFrom decodes tags back into the same
 * fields until input ends, and the parseFrom helpers wrap it around a fresh instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Statistics about local and sync data when associating a datatype.
 */
public final class DatatypeAssociationStats extends
        ExtendableMessageNano<DatatypeAssociationStats> {

    /**
     * Shared zero-length array, created on first use; volatile so the double-checked locking in
     * emptyArray() publishes a fully built array to other threads.
     */
    private static volatile DatatypeAssociationStats[] _emptyArray;
    /**
     * Returns the same zero-length array on every call after the first, so callers can share one
     * instance instead of allocating a new one each time.
     */
    public static DatatypeAssociationStats[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            // Locks on the library-wide lazy-init lock only when the array is still null, so calls
            // after the first skip synchronization.
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // Checked again inside the lock because another thread may have created the array
                // while this one waited; without it two different instances could be handed out.
                if (_emptyArray == null) {
                    _emptyArray = new DatatypeAssociationStats[0];
                }
            }
        }
        return _emptyArray;
    }

    // Datatype id.
    public Integer dataTypeId;

    // Number of local items before and after associating the datatype.
    public Integer numLocalItemsBeforeAssociation;
    public Integer numLocalItemsAfterAssociation;

    // Number of sync items before and after associating the datatype.
    public Integer numSyncItemsBeforeAssociation;
    public Integer numSyncItemsAfterAssociation;

    // Number of local items added, modified or deleted while associating, AKA
    // the effect of associating.
    public Integer numLocalItemsAdded;
    public Integer numLocalItemsDeleted;
    public Integer numLocalItemsModified;

    // Number of sync items added, modified or deleted while associating, AKA
    // the effect of associating.
    public Integer numSyncItemsAdded;
    public Integer numSyncItemsDeleted;
    public Integer numSyncItemsModified;

    // Local and sync data versions before associating.
    public Long localVersionPreAssociation;
    public Long syncVersionPreAssociation;

    // Whether this datatype had an error.
    public Boolean hadError;

    // Total time spent downloading sync data for the datatype.
    public Long downloadTimeUs;
    // Total time spent waiting until the datatype is ready to start downloading.
    public Long downloadWaitTimeUs;
    // Total time that this datatype waits for the high priority datatypes to be
    // associated.
    public Long associationWaitTimeForHighPriorityUs;
    // Total time that this datatype waits for other datatypes with the same
    // priority to be associated.
    public Long associationWaitTimeForSamePriorityUs;
    // Total time spent on associating the datatype.
    public Long associationTimeUs;

    // Datatypes with high or same priority that were configured before this one.
    public int[] highPriorityTypeConfiguredBefore;
    /**
     * Neither list is left null by clear(); both start as the shared empty int array, and
     * mergeFrom appends decoded ids to whatever each list already holds.
     */
    public int[] samePriorityTypeConfiguredBefore;

    /**
     * Calls clear() so a new message starts with every scalar absent, both lists empty and no
     * cached size.
     */
    public DatatypeAssociationStats() {
        clear();
    }

    /**
     * Returns this so a reset can be chained; a scalar left null here is skipped by writeTo and
     * computeSerializedSize.
     */
    public DatatypeAssociationStats clear() {
        dataTypeId = null;
        numLocalItemsBeforeAssociation = null;
        numSyncItemsBeforeAssociation = null;
        numLocalItemsAfterAssociation = null;
        numSyncItemsAfterAssociation = null;
        numLocalItemsAdded = null;
        numLocalItemsDeleted = null;
        numLocalItemsModified = null;
        numSyncItemsAdded = null;
        numSyncItemsDeleted = null;
        numSyncItemsModified = null;
        localVersionPreAssociation = null;
        syncVersionPreAssociation = null;
        hadError = null;
        downloadWaitTimeUs = null;
        downloadTimeUs = null;
        associationWaitTimeForHighPriorityUs = null;
        associationWaitTimeForSamePriorityUs = null;
        associationTimeUs = null;
        // An empty array rather than null keeps length checks and loops working, and writeTo
        // writes nothing for an empty list.
        highPriorityTypeConfiguredBefore = WireFormatNano.EMPTY_INT_ARRAY;
        samePriorityTypeConfiguredBefore = WireFormatNano.EMPTY_INT_ARRAY;
        // Drops any unrecognized fields that mergeFrom kept, so they are no longer written back
        // out.
        unknownFieldData = null;
        // Minus one marks the cached serialized size as stale, so the next size query recomputes
        // it instead of returning a figure for the old contents.
        cachedSize = -1;
        return this;
    }

    /**
     * Writes the message in the wire format mergeFrom reads, where each tag is the field number
     * shifted left three bits combined with the wire type; for example field 1 as a varint becomes
     * tag 8. The field numbers used here must stay the same as those in computeSerializedSize and
     * mergeFrom.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.dataTypeId != null) {
            output.writeInt32(1, this.dataTypeId);
        }
        if (this.numLocalItemsBeforeAssociation != null) {
            output.writeInt32(2, this.numLocalItemsBeforeAssociation);
        }
        if (this.numSyncItemsBeforeAssociation != null) {
            output.writeInt32(3, this.numSyncItemsBeforeAssociation);
        }
        if (this.numLocalItemsAfterAssociation != null) {
            output.writeInt32(4, this.numLocalItemsAfterAssociation);
        }
        if (this.numSyncItemsAfterAssociation != null) {
            output.writeInt32(5, this.numSyncItemsAfterAssociation);
        }
        if (this.numLocalItemsAdded != null) {
            output.writeInt32(6, this.numLocalItemsAdded);
        }
        if (this.numLocalItemsDeleted != null) {
            output.writeInt32(7, this.numLocalItemsDeleted);
        }
        if (this.numLocalItemsModified != null) {
            output.writeInt32(8, this.numLocalItemsModified);
        }
        if (this.numSyncItemsAdded != null) {
            output.writeInt32(9, this.numSyncItemsAdded);
        }
        if (this.numSyncItemsDeleted != null) {
            output.writeInt32(10, this.numSyncItemsDeleted);
        }
        if (this.numSyncItemsModified != null) {
            output.writeInt32(11, this.numSyncItemsModified);
        }
        // The flag is written as field 12 only when set, so an explicit false still goes on the
        // wire while null writes nothing.
        if (this.hadError != null) {
            output.writeBool(12, this.hadError);
        }
        if (this.downloadTimeUs != null) {
            output.writeInt64(13, this.downloadTimeUs);
        }
        // Field numbers do not follow declaration order: field 14 is the same-priority wait and
        // field 15 the download wait, so the numbers here, not field positions, define the format.
        if (this.associationWaitTimeForSamePriorityUs != null) {
            output.writeInt64(14, this.associationWaitTimeForSamePriorityUs);
        }
        if (this.downloadWaitTimeUs != null) {
            output.writeInt64(15, this.downloadWaitTimeUs);
        }
        if (this.associationWaitTimeForHighPriorityUs != null) {
            output.writeInt64(16, this.associationWaitTimeForHighPriorityUs);
        }
        if (this.associationTimeUs != null) {
            output.writeInt64(17, this.associationTimeUs);
        }
        // Each id is written unpacked, with its own field-18 tag, so three ids cost three tags; an
        // empty list writes nothing at all.
        if (this.highPriorityTypeConfiguredBefore != null && this.highPriorityTypeConfiguredBefore.length > 0) {
            for (int i = 0; i < this.highPriorityTypeConfiguredBefore.length; i++) {
                output.writeInt32(18, this.highPriorityTypeConfiguredBefore[i]);
            }
        }
        // Field 19 follows the same unpacked layout as field 18, one tag per element.
        if (this.samePriorityTypeConfiguredBefore != null && this.samePriorityTypeConfiguredBefore.length > 0) {
            for (int i = 0; i < this.samePriorityTypeConfiguredBefore.length; i++) {
                output.writeInt32(19, this.samePriorityTypeConfiguredBefore[i]);
            }
        }
        // Fields 20 and 21 come after the lists so the output stays in ascending field-number
        // order.
        if (this.localVersionPreAssociation != null) {
            output.writeInt64(20, this.localVersionPreAssociation);
        }
        if (this.syncVersionPreAssociation != null) {
            output.writeInt64(21, this.syncVersionPreAssociation);
        }
        // The superclass appends any unknown fields kept from parsing, after all known fields.
        super.writeTo(output);
    }

    /**
     * Must return exactly the number of bytes writeTo produces; it starts from the superclass
     * size, which covers unknown fields.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.dataTypeId != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.dataTypeId);
        }
        if (this.numLocalItemsBeforeAssociation != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.numLocalItemsBeforeAssociation);
        }
        if (this.numSyncItemsBeforeAssociation != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.numSyncItemsBeforeAssociation);
        }
        if (this.numLocalItemsAfterAssociation != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.numLocalItemsAfterAssociation);
        }
        if (this.numSyncItemsAfterAssociation != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.numSyncItemsAfterAssociation);
        }
        if (this.numLocalItemsAdded != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.numLocalItemsAdded);
        }
        if (this.numLocalItemsDeleted != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.numLocalItemsDeleted);
        }
        if (this.numLocalItemsModified != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(8, this.numLocalItemsModified);
        }
        if (this.numSyncItemsAdded != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(9, this.numSyncItemsAdded);
        }
        if (this.numSyncItemsDeleted != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, this.numSyncItemsDeleted);
        }
        if (this.numSyncItemsModified != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(11, this.numSyncItemsModified);
        }
        if (this.hadError != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(12, this.hadError);
        }
        if (this.downloadTimeUs != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(13, this.downloadTimeUs);
        }
        if (this.associationWaitTimeForSamePriorityUs != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(14, this.associationWaitTimeForSamePriorityUs);
        }
        if (this.downloadWaitTimeUs != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(15, this.downloadWaitTimeUs);
        }
        if (this.associationWaitTimeForHighPriorityUs != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(16, this.associationWaitTimeForHighPriorityUs);
        }
        if (this.associationTimeUs != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(17, this.associationTimeUs);
        }
        // Each element costs its varint length plus one tag, and tag 144 is two bytes as a varint
        // because it is 128 or more, hence 2 times the length. For example, ids 1, 2 and 300 need
        // 1, 1 and 2 data bytes plus 6 tag bytes, 10 in all; a negative id takes ten data bytes.
        if (this.highPriorityTypeConfiguredBefore != null && this.highPriorityTypeConfiguredBefore.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.highPriorityTypeConfiguredBefore.length; i++) {
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.highPriorityTypeConfiguredBefore[i]);
            }
            size += dataSize;
            size += 2 * this.highPriorityTypeConfiguredBefore.length;
        }
        // Same sizing as field 18: tag 152 also needs two bytes per element.
        if (this.samePriorityTypeConfiguredBefore != null && this.samePriorityTypeConfiguredBefore.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.samePriorityTypeConfiguredBefore.length; i++) {
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.samePriorityTypeConfiguredBefore[i]);
            }
            size += dataSize;
            size += 2 * this.samePriorityTypeConfiguredBefore.length;
        }
        // Fields 20 and 21 are sized as int64 varints, so large version numbers take more bytes,
        // matching writeInt64 in writeTo.
        if (this.localVersionPreAssociation != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(20, this.localVersionPreAssociation);
        }
        if (this.syncVersionPreAssociation != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(21, this.syncVersionPreAssociation);
        }
        return size;
    }

    /**
     * Reads tags one at a time and stores each known field; a scalar seen twice keeps its last
     * value, while list entries are appended to any existing contents rather than replacing them.
     */
    @Override
    public DatatypeAssociationStats mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // A tag of zero means the input is exhausted, so parsing ends and the merged
                // message is returned.
                case 0:
                    return this;
                default: {
                    // Unrecognized fields are kept in unknownFieldData so writeTo can emit them
                    // again; a false result means an end-group tag, which ends this message.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 8 is field 1 with varint wire type; each following case adds 8 for the next
                // field number.
                case 8: {
                    this.dataTypeId = input.readInt32();
                    break;
                }
                case 16: {
                    this.numLocalItemsBeforeAssociation = input.readInt32();
                    break;
                }
                case 24: {
                    this.numSyncItemsBeforeAssociation = input.readInt32();
                    break;
                }
                case 32: {
                    this.numLocalItemsAfterAssociation = input.readInt32();
                    break;
                }
                case 40: {
                    this.numSyncItemsAfterAssociation = input.readInt32();
                    break;
                }
                case 48: {
                    this.numLocalItemsAdded = input.readInt32();
                    break;
                }
                case 56: {
                    this.numLocalItemsDeleted = input.readInt32();
                    break;
                }
                case 64: {
                    this.numLocalItemsModified = input.readInt32();
                    break;
                }
                case 72: {
                    this.numSyncItemsAdded = input.readInt32();
                    break;
                }
                case 80: {
                    this.numSyncItemsDeleted = input.readInt32();
                    break;
                }
                case 88: {
                    this.numSyncItemsModified = input.readInt32();
                    break;
                }
                case 96: {
                    this.hadError = input.readBool();
                    break;
                }
                case 104: {
                    this.downloadTimeUs = input.readInt64();
                    break;
                }
                case 112: {
                    this.associationWaitTimeForSamePriorityUs = input.readInt64();
                    break;
                }
                case 120: {
                    this.downloadWaitTimeUs = input.readInt64();
                    break;
                }
                // Tag 128 is field 16 with varint wire type, the first tag whose varint form needs
                // two bytes.
                case 128: {
                    this.associationWaitTimeForHighPriorityUs = input.readInt64();
                    break;
                }
                case 136: {
                    this.associationTimeUs = input.readInt64();
                    break;
                }
                // Unpacked form of field 18: the library counts how many consecutive 144 tags lie
                // ahead and rewinds. The loop reads a value and then its following tag for all but
                // the last element, and reads the last value without a tag, so the outer readTag
                // sees the next field. With 2 existing ids and 3 tags ahead, the new array holds
                // 5, filling indexes 2 and 3 in the loop and 4 after it.
                case 144: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 144);
                    int i = this.highPriorityTypeConfiguredBefore == null ? 0 : this.highPriorityTypeConfiguredBefore.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.highPriorityTypeConfiguredBefore, 0,
                                newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readInt32();
                        input.readTag();
                    }
                    newArray[i] = input.readInt32();
                    this.highPriorityTypeConfiguredBefore = newArray;
                    break;
                }
                // Tag 146 is field 18 with length-delimited wire type, meaning packed ids; the
                // length prefix becomes a limit so the reads below stop at the end of this field's
                // bytes.
                case 146: {
                    int limit = input.pushLimit(input.readRawVarint32());
                    // Count the packed values first, then rewind and read them
                    int arrayLength = 0;
                    int startPos = input.getPosition();
                    // Packed varints vary in width, so the values are decoded once just to count
                    // them before the array is sized.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        arrayLength++;
                    }
                    // Rewinds to the first packed value so the loop below decodes the same bytes
                    // again into the array.
                    input.rewindToPosition(startPos);
                    int i = this.highPriorityTypeConfiguredBefore == null ? 0 : this.highPriorityTypeConfiguredBefore.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.highPriorityTypeConfiguredBefore, 0,
                                newArray, 0, i);
                    }
                    for (; i < newArray.length; ++i) {
                        newArray[i] = input.readInt32();
                    }
                    this.highPriorityTypeConfiguredBefore = newArray;
                    // Restores the enclosing limit once all packed bytes are consumed; leaving it
                    // in place would stop the rest of the message from being read.
                    input.popLimit(limit);
                    break;
                }
                // Unpacked form of field 19, decoded the same way as tag 144, with the last value
                // read without consuming a tag.
                case 152: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 152);
                    int i = this.samePriorityTypeConfiguredBefore == null ? 0 : this.samePriorityTypeConfiguredBefore.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.samePriorityTypeConfiguredBefore, 0,
                                newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readInt32();
                        input.readTag();
                    }
                    newArray[i] = input.readInt32();
                    this.samePriorityTypeConfiguredBefore = newArray;
                    break;
                }
                // Tag 154 is field 19 packed; same count, rewind and read sequence as tag 146.
                case 154: {
                    int limit = input.pushLimit(input.readRawVarint32());
                    // Count the packed values first, then rewind and read them
                    int arrayLength = 0;
                    int startPos = input.getPosition();
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        arrayLength++;
                    }
                    input.rewindToPosition(startPos);
                    int i = this.samePriorityTypeConfiguredBefore == null ? 0 : this.samePriorityTypeConfiguredBefore.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.samePriorityTypeConfiguredBefore, 0,
                                newArray, 0, i);
                    }
                    for (; i < newArray.length; ++i) {
                        newArray[i] = input.readInt32();
                    }
                    this.samePriorityTypeConfiguredBefore = newArray;
                    input.popLimit(limit);
                    break;
                }
                // Tags 160 and 168 are fields 20 and 21 as varints, holding the pre-association
                // versions.
                case 160: {
                    this.localVersionPreAssociation = input.readInt64();
                    break;
                }
                case 168: {
                    this.syncVersionPreAssociation = input.readInt64();
                    break;
                }
            }
        }
    }

    /**
     * Parses a whole byte array into a new message; malformed input raises
     * InvalidProtocolBufferNanoException instead of returning a partial result.
     */
    public static DatatypeAssociationStats parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DatatypeAssociationStats(), data);
    }

    /**
     * Reads from an existing stream into a new message, stopping at the end of input or an
     * end-group tag, as mergeFrom does.
     */
    public static DatatypeAssociationStats parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new DatatypeAssociationStats().mergeFrom(input);
    }
}
