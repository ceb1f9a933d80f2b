/*
 * Holds one synced item's identifiers, version and times, names, flags, origin, typed payload,
 * position data and attachment list, and converts it to and from the protocol buffer wire format
 * with the nano runtime. A null field means "absent". writeTo and computeSerializedSize skip
 * absent fields, except fields 4 and 7, which both methods always include. mergeFrom dispatches on
 * tags: scalar fields keep the last value read, nested messages merge into the instance already
 * present, and the repeated attachment field appends. Field numbers 11 to 14 and 17 have no case
 * here, so they go to unknown-field storage and are written back after the known fields.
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

/**
 * <pre>
 * These are the properties of the Syncable Item which make up the payload 
 * for commit messages and the properties of the Sync Node which appear in 
 * GetUpdates responses.
 * </pre>
 */
public final class SyncEntity extends ExtendableMessageNano<SyncEntity> {

    private static volatile SyncEntity[] _emptyArray;
    /**
     * Returns one shared zero-length array, created lazily under the runtime lock. The volatile
     * field and the inner null check keep every caller on the same instance.
     */
    public static SyncEntity[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncEntity[0];
                }
            }
        }
        return _emptyArray;
    }

    public String idString;
    public String parentIdString;
    public String oldParentId;
    // Always written on serialization.
    public Long version;
    public Long mtime;
    public Long ctime;
    // Always written on serialization.
    public String name;
    public String nonUniqueName;
    public Boolean deleted;
    public String originatorCacheGuid;
    public String originatorClientItemId;
    public EntitySpecifics specifics;
    public Boolean folder;
    public String clientDefinedUniqueTag;
    public String serverDefinedUniqueTag;
    public Long syncTimestamp;
    public Long positionInParent;
    // The ID of the item this item is inserted after within the folder.
    public String insertAfterItemId;
    /**
     * Raw bytes written as field 24; mergeFrom replaces the whole array whenever that tag is read.
     */
    public byte[] ordinalInParent;
    public UniquePosition uniquePosition;
    /**
     * Written as repeated field 26, one entry per non-null element. clear() sets it to the shared
     * empty array, not null.
     */
    public AttachmentIdProto[] attachmentId;

    public SyncEntity() {
        clear();
    }

    /**
     * Returns every field to absent for reuse. Assignments here follow the order of writeTo rather
     * than the declarations, so a new field must be added here as well.
     */
    public SyncEntity clear() {
        idString = null;
        parentIdString = null;
        oldParentId = null;
        version = null;
        mtime = null;
        ctime = null;
        name = null;
        nonUniqueName = null;
        syncTimestamp = null;
        serverDefinedUniqueTag = null;
        positionInParent = null;
        insertAfterItemId = null;
        deleted = null;
        originatorCacheGuid = null;
        originatorClientItemId = null;
        specifics = null;
        folder = null;
        clientDefinedUniqueTag = null;
        ordinalInParent = null;
        uniquePosition = null;
        // The shared empty array produces no output in writeTo and counts for nothing in
        // computeSerializedSize, so the entity starts with no attachments.
        attachmentId = AttachmentIdProto.emptyArray();
        unknownFieldData = null;
        // -1 invalidates the cached serialized size, so it is recomputed after the fields change.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // Known fields go out in ascending field-number order, and the superclass's unknown fields
        // and extensions follow at the end.
        if (this.idString != null) {
            output.writeString(1, this.idString);
        }
        if (this.parentIdString != null) {
            output.writeString(2, this.parentIdString);
        }
        if (this.oldParentId != null) {
            output.writeString(3, this.oldParentId);
        }
        output.writeInt64(4, this.version);
        if (this.mtime != null) {
            output.writeInt64(5, this.mtime);
        }
        if (this.ctime != null) {
            output.writeInt64(6, this.ctime);
        }
        output.writeString(7, this.name);
        if (this.nonUniqueName != null) {
            output.writeString(8, this.nonUniqueName);
        }
        if (this.syncTimestamp != null) {
            output.writeInt64(9, this.syncTimestamp);
        }
        if (this.serverDefinedUniqueTag != null) {
            output.writeString(10, this.serverDefinedUniqueTag);
        }
        // Field numbers jump from 10 to 15 here and skip 17 below.
        if (this.positionInParent != null) {
            output.writeInt64(15, this.positionInParent);
        }
        if (this.insertAfterItemId != null) {
            output.writeString(16, this.insertAfterItemId);
        }
        if (this.deleted != null) {
            output.writeBool(18, this.deleted);
        }
        if (this.originatorCacheGuid != null) {
            output.writeString(19, this.originatorCacheGuid);
        }
        if (this.originatorClientItemId != null) {
            output.writeString(20, this.originatorClientItemId);
        }
        if (this.specifics != null) {
            output.writeMessage(21, this.specifics);
        }
        if (this.folder != null) {
            output.writeBool(22, this.folder);
        }
        if (this.clientDefinedUniqueTag != null) {
            output.writeString(23, this.clientDefinedUniqueTag);
        }
        if (this.ordinalInParent != null) {
            output.writeBytes(24, this.ordinalInParent);
        }
        if (this.uniquePosition != null) {
            output.writeMessage(25, this.uniquePosition);
        }
        // Each non-null element is written as its own field-26 entry and null slots are skipped.
        // For example, three slots with one null produce two entries.
        if (this.attachmentId != null && this.attachmentId.length > 0) {
            for (int i = 0; i < this.attachmentId.length; i++) {
                AttachmentIdProto element = this.attachmentId[i];
                if (element != null) {
                    output.writeMessage(26, element);
                }
            }
        }
        // Appends the unknown fields and extensions kept by the superclass, so tags for fields 11
        // to 14 and 17 read earlier are preserved.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Begins with the superclass's size so the total covers the unknown fields and extensions
        // that writeTo emits last.
        int size = super.computeSerializedSize();
        if (this.idString != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(1, this.idString);
        }
        if (this.parentIdString != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(2, this.parentIdString);
        }
        if (this.oldParentId != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(3, this.oldParentId);
        }
        // Added without a check, matching the unconditional write of field 4 in writeTo. Field 7
        // below works the same way.
        size += CodedOutputByteBufferNano
                .computeInt64Size(4, this.version);
        if (this.mtime != null) {
            size += CodedOutputByteBufferNano
                    .computeInt64Size(5, this.mtime);
        }
        if (this.ctime != null) {
            size += CodedOutputByteBufferNano
                    .computeInt64Size(6, this.ctime);
        }
        size += CodedOutputByteBufferNano
                .computeStringSize(7, this.name);
        if (this.nonUniqueName != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(8, this.nonUniqueName);
        }
        if (this.syncTimestamp != null) {
            size += CodedOutputByteBufferNano
                    .computeInt64Size(9, this.syncTimestamp);
        }
        if (this.serverDefinedUniqueTag != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(10, this.serverDefinedUniqueTag);
        }
        if (this.positionInParent != null) {
            size += CodedOutputByteBufferNano
                    .computeInt64Size(15, this.positionInParent);
        }
        if (this.insertAfterItemId != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(16, this.insertAfterItemId);
        }
        if (this.deleted != null) {
            size += CodedOutputByteBufferNano
                    .computeBoolSize(18, this.deleted);
        }
        if (this.originatorCacheGuid != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(19, this.originatorCacheGuid);
        }
        if (this.originatorClientItemId != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(20, this.originatorClientItemId);
        }
        if (this.specifics != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(21, this.specifics);
        }
        if (this.folder != null) {
            size += CodedOutputByteBufferNano
                    .computeBoolSize(22, this.folder);
        }
        if (this.clientDefinedUniqueTag != null) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(23, this.clientDefinedUniqueTag);
        }
        if (this.ordinalInParent != null) {
            size += CodedOutputByteBufferNano
                    .computeBytesSize(24, this.ordinalInParent);
        }
        if (this.uniquePosition != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(25, this.uniquePosition);
        }
        if (this.attachmentId != null && this.attachmentId.length > 0) {
            for (int i = 0; i < this.attachmentId.length; i++) {
                AttachmentIdProto element = this.attachmentId[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(26, element);
                }
            }
        }
        return size;
    }

    /**
     * Reads tags until the end of input (tag 0) or an end-group tag, which storeUnknownField
     * signals by returning false. Each case value is the field number times 8 plus the wire type.
     * For example, field 1 as a string is 1*8+2 = 10, and field 4 as a varint is 4*8+0 = 32.
     */
    @Override
    public SyncEntity mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Any tag without a case, including one for fields 11 to 14 or 17, is stored and
                // later rewritten by writeTo.
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.idString = input.readString();
                    break;
                }
                case 18: {
                    this.parentIdString = input.readString();
                    break;
                }
                case 26: {
                    this.oldParentId = input.readString();
                    break;
                }
                case 32: {
                    this.version = input.readInt64();
                    break;
                }
                case 40: {
                    this.mtime = input.readInt64();
                    break;
                }
                case 48: {
                    this.ctime = input.readInt64();
                    break;
                }
                case 58: {
                    this.name = input.readString();
                    break;
                }
                case 66: {
                    this.nonUniqueName = input.readString();
                    break;
                }
                case 72: {
                    this.syncTimestamp = input.readInt64();
                    break;
                }
                case 82: {
                    this.serverDefinedUniqueTag = input.readString();
                    break;
                }
                // Field 15 as a varint: 15*8+0 = 120.
                case 120: {
                    this.positionInParent = input.readInt64();
                    break;
                }
                // Field 16 as a string: 16*8+2 = 130. On the wire this tag takes two varint bytes,
                // but the switch compares the decoded int.
                case 130: {
                    this.insertAfterItemId = input.readString();
                    break;
                }
                case 144: {
                    this.deleted = input.readBool();
                    break;
                }
                case 154: {
                    this.originatorCacheGuid = input.readString();
                    break;
                }
                case 162: {
                    this.originatorClientItemId = input.readString();
                    break;
                }
                // A repeated occurrence of field 21 merges into the existing payload instead of
                // starting a new one. Field 25 below is handled the same way.
                case 170: {
                    if (this.specifics == null) {
                        this.specifics = new EntitySpecifics();
                    }
                    input.readMessage(this.specifics);
                    break;
                }
                case 176: {
                    this.folder = input.readBool();
                    break;
                }
                case 186: {
                    this.clientDefinedUniqueTag = input.readString();
                    break;
                }
                case 194: {
                    this.ordinalInParent = input.readBytes();
                    break;
                }
                case 202: {
                    if (this.uniquePosition == null) {
                        this.uniquePosition = new UniquePosition();
                    }
                    input.readMessage(this.uniquePosition);
                    break;
                }
                // Field 26 (26*8+2 = 210) is repeated. The helper counts how many consecutive
                // entries carry tag 210 from here, so all of them are read in one pass and
                // appended after any existing entries.
                case 210: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                            210);
                    int i = this.attachmentId == null ? 0 : this.attachmentId.length;
                    AttachmentIdProto[] newArray = new AttachmentIdProto[i + arrayLength];
                    if (i != 0) {
                        java.lang.System.arraycopy(this.attachmentId, 0, newArray, 0, i);
                    }
                    // For all entries but the last, the next tag is consumed here because it is
                    // known to be 210. The last entry is read without that, so the outer loop sees
                    // whatever follows. With 1 existing and 2 new entries, index 1 is read here
                    // and index 2 below.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new AttachmentIdProto();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new AttachmentIdProto();
                    input.readMessage(newArray[i]);
                    this.attachmentId = newArray;
                    break;
                }
            }
        }
    }

    /**
     * Parses a complete byte array into a new entity. Malformed input is reported as
     * InvalidProtocolBufferNanoException.
     */
    public static SyncEntity parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SyncEntity(), data);
    }

    /**
     * Reads from the stream's current position until the end of input or an end-group tag.
     */
    public static SyncEntity parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new SyncEntity().mergeFrom(input);
    }
}
