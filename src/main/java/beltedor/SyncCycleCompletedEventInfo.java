/*
 * Records the counters and caller details of one finished sync cycle and converts them to and from
 * the protocol buffer wire format with the nano runtime. A boxed field that is null means
 * "absent". writeTo and computeSerializedSize include a field only when it is non-null, and
 * mergeFrom fills it when its tag is read. Both output methods must cover exactly the same fields,
 * so a new field belongs in clear, writeTo, computeSerializedSize and mergeFrom together.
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
 * Events dispatched when a sync cycle completes.
 * </pre>
 */
public final class SyncCycleCompletedEventInfo extends ExtendableMessageNano<SyncCycleCompletedEventInfo> {

    private static volatile SyncCycleCompletedEventInfo[] _emptyArray;
    /**
     * Hands out one shared zero-length array, created on first use under the runtime's lazy-init
     * lock. The volatile field and the second null check inside the lock keep threads from
     * publishing two different arrays.
     */
    public static SyncCycleCompletedEventInfo[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncCycleCompletedEventInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    // These integers hold per-cycle counts.
    public Integer numBlockingConflicts;
    public Integer numNonBlockingConflicts;
    public Integer numEncryptionConflicts;
    public Integer numHierarchyConflicts;
    public Integer numSimpleConflicts;
    public Integer numServerConflicts;
    public Integer numUpdatesDownloaded;
    public Integer numReflectedUpdatesDownloaded;
    /**
     * Written as field 10. When parsing, a second occurrence merges into this same instance
     * instead of replacing it.
     */
    public GetUpdatesCallerInfo callerInfo;

    // Per source progress counters.
    public SourceInfo[] sourceInfo;

    public SyncCycleCompletedEventInfo() {
        clear();
    }

    /**
     * Resets every field to absent so the object can be reused. The repeated field gets the shared
     * empty array rather than null, and both output methods treat that as no entries.
     */
    public SyncCycleCompletedEventInfo clear() {
        numBlockingConflicts = null;
        numNonBlockingConflicts = null;
        numEncryptionConflicts = null;
        numHierarchyConflicts = null;
        numSimpleConflicts = null;
        numServerConflicts = null;
        numUpdatesDownloaded = null;
        numReflectedUpdatesDownloaded = null;
        callerInfo = null;
        sourceInfo = SourceInfo.emptyArray();
        // Drops unknown fields kept from an earlier parse so they are not written out again.
        unknownFieldData = null;
        // -1 marks the cached size as stale, so the next size request recomputes it from the
        // current fields.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (this.numBlockingConflicts != null) {
            output.writeInt32(2, this.numBlockingConflicts);
        }
        if (this.numNonBlockingConflicts != null) {
            output.writeInt32(3, this.numNonBlockingConflicts);
        }
        if (this.numEncryptionConflicts != null) {
            output.writeInt32(4, this.numEncryptionConflicts);
        }
        if (this.numHierarchyConflicts != null) {
            output.writeInt32(5, this.numHierarchyConflicts);
        }
        if (this.numSimpleConflicts != null) {
            output.writeInt32(6, this.numSimpleConflicts);
        }
        if (this.numServerConflicts != null) {
            output.writeInt32(7, this.numServerConflicts);
        }
        if (this.numUpdatesDownloaded != null) {
            output.writeInt32(8, this.numUpdatesDownloaded);
        }
        if (this.numReflectedUpdatesDownloaded != null) {
            output.writeInt32(9, this.numReflectedUpdatesDownloaded);
        }
        if (this.callerInfo != null) {
            output.writeMessage(10, this.callerInfo);
        }
        // Each non-null element becomes its own field-11 entry and null slots are skipped, so {a,
        // null, b} yields two entries.
        if (this.sourceInfo != null && this.sourceInfo.length > 0) {
            for (int i = 0; i < this.sourceInfo.length; i++) {
                SourceInfo element = this.sourceInfo[i];
                if (element != null) {
                    output.writeMessage(11, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the unknown fields and extensions held by the superclass, which
        // writeTo emits after the known fields, so the two totals agree.
        int size = super.computeSerializedSize();
        if (this.numBlockingConflicts != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(2, this.numBlockingConflicts);
        }
        if (this.numNonBlockingConflicts != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(3, this.numNonBlockingConflicts);
        }
        if (this.numEncryptionConflicts != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(4, this.numEncryptionConflicts);
        }
        if (this.numHierarchyConflicts != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(5, this.numHierarchyConflicts);
        }
        if (this.numSimpleConflicts != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(6, this.numSimpleConflicts);
        }
        if (this.numServerConflicts != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(7, this.numServerConflicts);
        }
        if (this.numUpdatesDownloaded != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(8, this.numUpdatesDownloaded);
        }
        if (this.numReflectedUpdatesDownloaded != null) {
            size += CodedOutputByteBufferNano
                    .computeInt32Size(9, this.numReflectedUpdatesDownloaded);
        }
        if (this.callerInfo != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(10, this.callerInfo);
        }
        if (this.sourceInfo != null && this.sourceInfo.length > 0) {
            for (int i = 0; i < this.sourceInfo.length; i++) {
                SourceInfo element = this.sourceInfo[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(11, element);
                }
            }
        }
        return size;
    }

    /**
     * Loops until the end of input (tag 0) or until storeUnknownField returns false, which happens
     * on an end-group tag. A tag is the field number times 8 plus the wire type. For example,
     * field 2 as a varint is 2*8+0 = 16, and field 10 as a message is 10*8+2 = 82. A scalar field
     * that appears twice keeps the last value read.
     */
    @Override
    public SyncCycleCompletedEventInfo mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Any tag not listed is kept in unknownFieldData, and writeTo later writes it
                    // back out.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 16: {
                    this.numBlockingConflicts = input.readInt32();
                    break;
                }
                case 24: {
                    this.numNonBlockingConflicts = input.readInt32();
                    break;
                }
                case 32: {
                    this.numEncryptionConflicts = input.readInt32();
                    break;
                }
                case 40: {
                    this.numHierarchyConflicts = input.readInt32();
                    break;
                }
                case 48: {
                    this.numSimpleConflicts = input.readInt32();
                    break;
                }
                case 56: {
                    this.numServerConflicts = input.readInt32();
                    break;
                }
                case 64: {
                    this.numUpdatesDownloaded = input.readInt32();
                    break;
                }
                case 72: {
                    this.numReflectedUpdatesDownloaded = input.readInt32();
                    break;
                }
                case 82: {
                    if (this.callerInfo == null) {
                        this.callerInfo = new GetUpdatesCallerInfo();
                    }
                    input.readMessage(this.callerInfo);
                    break;
                }
                // Field 11 (11*8+2 = 90) is repeated. The helper counts the consecutive entries
                // tagged 90 starting here, so they are read in one pass and appended after any
                // existing entries.
                case 90: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                            90);
                    int i = this.sourceInfo == null ? 0 : this.sourceInfo.length;
                    SourceInfo[] newArray = new SourceInfo[i + arrayLength];
                    if (i != 0) {
                        java.lang.System.arraycopy(this.sourceInfo, 0, newArray, 0, i);
                    }
                    // Every entry except the last consumes the following tag, which is known to be
                    // 90. The last entry is read below without that, leaving the next tag for the
                    // outer loop. With 2 existing and 3 new entries, the array has 5 slots:
                    // indexes 2 and 3 are read here and index 4 below.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new SourceInfo();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new SourceInfo();
                    input.readMessage(newArray[i]);
                    this.sourceInfo = newArray;
                    break;
                }
            }
        }
    }

    /**
     * Parses a complete byte array into a fresh message. Malformed input surfaces as
     * InvalidProtocolBufferNanoException.
     */
    public static SyncCycleCompletedEventInfo parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SyncCycleCompletedEventInfo(), data);
    }

    public static SyncCycleCompletedEventInfo parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new SyncCycleCompletedEventInfo().mergeFrom(input);
    }
}
