/*
 * Packs a list of hint strings in field 1, with four optional booleans and two optional 64-bit
 * counters in fields 2 to 7, into a nano protobuf message. clear() sets the hint list to a shared
 * empty array and every other field to null. writeTo and computeSerializedSize skip null scalars
 * and null list entries alike, so the computed size matches the bytes written. mergeFrom appends
 * each run of hint strings to the existing array rather than replacing it, while scalar fields are
 * overwritten by the last value read.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetUpdateTriggers extends
        ExtendableMessageNano<GetUpdateTriggers> {

    private static volatile GetUpdateTriggers[] _emptyArray;
    public static GetUpdateTriggers[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetUpdateTriggers[0];
                }
            }
        }
        return _emptyArray;
    }

    public String[] notificationHint;

    public Boolean clientDroppedHints;

    public Boolean invalidationsOutOfSync;

    public Long localModificationNudges;

    public Long datatypeRefreshNudges;

    public Boolean serverDroppedHints;

    public Boolean initialSyncInProgress;

    public GetUpdateTriggers() {
        clear();
    }

    public GetUpdateTriggers clear() {
        // The hint array starts empty rather than null, so callers can read its length without a
        // null check; writeTo and mergeFrom still tolerate a null array.
        notificationHint = WireFormatNano.EMPTY_STRING_ARRAY;
        clientDroppedHints = null;
        invalidationsOutOfSync = null;
        localModificationNudges = null;
        datatypeRefreshNudges = null;
        serverDroppedHints = null;
        initialSyncInProgress = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Each non-null hint is written as its own field-1 entry; null entries are silently
        // dropped.
        if (this.notificationHint != null && this.notificationHint.length > 0) {
            for (int i = 0; i < this.notificationHint.length; i++) {
                String element = this.notificationHint[i];
                if (element != null) {
                    output.writeString(1, element);
                }
            }
        }
        if (this.clientDroppedHints != null) {
            output.writeBool(2, this.clientDroppedHints);
        }
        if (this.invalidationsOutOfSync != null) {
            output.writeBool(3, this.invalidationsOutOfSync);
        }
        if (this.localModificationNudges != null) {
            // Counters use plain int64 varints, so a negative count takes ten value bytes.
            output.writeInt64(4, this.localModificationNudges);
        }
        if (this.datatypeRefreshNudges != null) {
            output.writeInt64(5, this.datatypeRefreshNudges);
        }
        if (this.serverDroppedHints != null) {
            output.writeBool(6, this.serverDroppedHints);
        }
        if (this.initialSyncInProgress != null) {
            output.writeBool(7, this.initialSyncInProgress);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.notificationHint != null && this.notificationHint.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.notificationHint.length; i++) {
                String element = this.notificationHint[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // Every hint uses tag 10, which fits in one byte, so one byte is added per written
            // element. For hints "ab" and "c", dataSize is 3 plus 2 (a length byte and the
            // characters each), giving 5 plus 2 tag bytes, 7 in total.
            size += 1 * dataCount;
        }
        if (this.clientDroppedHints != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.clientDroppedHints);
        }
        if (this.invalidationsOutOfSync != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.invalidationsOutOfSync);
        }
        if (this.localModificationNudges != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.localModificationNudges);
        }
        if (this.datatypeRefreshNudges != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, this.datatypeRefreshNudges);
        }
        if (this.serverDroppedHints != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, this.serverDroppedHints);
        }
        if (this.initialSyncInProgress != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(7, this.initialSyncInProgress);
        }
        return size;
    }

    @Override
    public GetUpdateTriggers mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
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
                case 10: {
                    // The library counts how many consecutive tag-10 fields follow, starting with
                    // the one just read, then rewinds, so the array is sized once per run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    // Hints already present from an earlier run or merge are kept in front: with 2
                    // held and a run of 3, the new array has length 5 and the reads fill slots 2
                    // to 4.
                    int i = this.notificationHint == null ? 0 : this.notificationHint.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.notificationHint, 0, newArray, 0, i);
                    }
                    // Between strings in the run, the next tag 10 is consumed here; the tag after
                    // the last string is left for the outer loop to read.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.notificationHint = newArray;
                    break;
                }
                // Tags 16 to 56 are fields 2 to 7 as varints, each overwriting any prior value.
                case 16: {
                    this.clientDroppedHints = input.readBool();
                    break;
                }
                case 24: {
                    this.invalidationsOutOfSync = input.readBool();
                    break;
                }
                case 32: {
                    this.localModificationNudges = input.readInt64();
                    break;
                }
                case 40: {
                    this.datatypeRefreshNudges = input.readInt64();
                    break;
                }
                case 48: {
                    this.serverDroppedHints = input.readBool();
                    break;
                }
                case 56: {
                    this.initialSyncInProgress = input.readBool();
                    break;
                }
            }
        }
    }

    /**
     * Parsing from bytes starts from a fresh instance, so the hint list holds only strings found
     * in data.
     */
    public static GetUpdateTriggers parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetUpdateTriggers(), data);
    }

    public static GetUpdateTriggers parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new GetUpdateTriggers().mergeFrom(input);
    }
}
