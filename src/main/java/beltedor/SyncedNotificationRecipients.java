/*
 * Carries a repeated list of 64-bit IDs as field 1 of a protobuf nano message. Writing uses the
 * unpacked form, one tag per value, and computeSerializedSize counts exactly that. Reading accepts
 * both unpacked entries (tag 8) and a packed block (tag 10), and appends to any IDs already held.
 * clear() resets the list to the shared empty long array.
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

public final class SyncedNotificationRecipients extends ExtendableMessageNano<SyncedNotificationRecipients> {

    private static volatile SyncedNotificationRecipients[] _emptyArray;
    public long[] gaiaId;

    public static SyncedNotificationRecipients[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncedNotificationRecipients[0];
                }
            }
        }
        return _emptyArray;
    }

    public SyncedNotificationRecipients() {
        clear();
    }

    public SyncedNotificationRecipients clear() {
        this.gaiaId = WireFormatNano.EMPTY_LONG_ARRAY;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each value gets its own tag-1 varint entry, so this method never emits the list in
        // packed form.
        if (this.gaiaId != null && this.gaiaId.length > 0) {
            for (int i = 0; i < this.gaiaId.length; i++) {
                output.writeInt64(1, this.gaiaId[i]);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.gaiaId == null || this.gaiaId.length <= 0) {
            return size;
        }
        int dataSize = 0;
        for (int i = 0; i < this.gaiaId.length; i++) {
            dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(this.gaiaId[i]);
        }
        // Adds one byte per element for the tag, since the field-1 varint tag fits in a single
        // byte. Example: IDs {1, 300} take 1 and 2 varint bytes, so dataSize 3 plus 2 tag bytes
        // gives 5.
        return size + dataSize + (this.gaiaId.length * 1);
    }

    @Override
    public SyncedNotificationRecipients mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                // Counts the run of consecutive tag-8 values from here, including the current one,
                // and rewinds, so the run is read into one array sized as the existing length plus
                // that count.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                int i = 0;
                if (this.gaiaId == null) {
                    i = 0;
                } else {
                    i = this.gaiaId.length;
                }
                long[] newArray = new long[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.gaiaId, 0, newArray, 0, i);
                }
                // Reads each value and then the tag after it, except for the last value, so the
                // tag that follows the run stays for the outer readTag.
                while (true) {
                    if (i >= newArray.length - 1) {
                        break;
                    }
                    newArray[i] = input.readInt64();
                    input.readTag();
                    i++;
                }
                newArray[newArray.length - 1] = input.readInt64();
                this.gaiaId = newArray;
            } else if (tag != 10) {
                if (!storeUnknownField(input, tag)) {
                    break;
                }
            } else {
                // Packed form: the next varint is the byte length of the block. pushLimit confines
                // reads to that block and returns the old limit for popLimit below.
                int limit = input.pushLimit(input.readRawVarint32());
                int arrayLength = 0;
                int startPos = input.getPosition();
                // Values have variable length, so the block is scanned once to count them, then
                // rewound to startPos and read again into an exact-size array. Example: a 3-byte
                // block holding 1 and 300 counts 2 values.
                while (input.getBytesUntilLimit() > 0) {
                    input.readInt64();
                    arrayLength++;
                }
                input.rewindToPosition(startPos);
                int i = this.gaiaId == null ? 0 : this.gaiaId.length;
                long[] newArray = new long[(arrayLength + i)];
                if (i != 0) {
                    System.arraycopy(this.gaiaId, 0, newArray, 0, i);
                }
                while (i < newArray.length) {
                    newArray[i] = input.readInt64();
                    i++;
                }
                this.gaiaId = newArray;
                // Restores the outer limit only after the block is fully consumed, so reading
                // resumes at the byte after it.
                input.popLimit(limit);
            }
        }
        return this;
    }

    public static SyncedNotificationRecipients parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (SyncedNotificationRecipients) MessageNano.mergeFrom(new SyncedNotificationRecipients(), data);
    }

    public static SyncedNotificationRecipients parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new SyncedNotificationRecipients().mergeFrom(input);
    }
}
