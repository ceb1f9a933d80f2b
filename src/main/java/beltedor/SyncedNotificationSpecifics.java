/*
 * Holds a single optional nested CoalescedSyncedNotification as field 1 and converts it to and
 * from the protobuf wire format through the nano runtime. parseFrom creates a fresh instance and
 * fills it through mergeFrom. writeTo and computeSerializedSize handle the same field and then
 * hand off to the superclass for unknown-field data, so the two must stay in step.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class SyncedNotificationSpecifics extends
        ExtendableMessageNano<SyncedNotificationSpecifics> {

    private static volatile SyncedNotificationSpecifics[] _emptyArray;
    public static SyncedNotificationSpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            // This is double-checked locking. The volatile read skips the lock once the array is
            // set, and the second null check inside the shared runtime lock publishes only one
            // zero-length array. Every later caller gets that same instance.
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncedNotificationSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional .beltedor.CoalescedSyncedNotification coalesced_notification = 1;
    public CoalescedSyncedNotification coalescedNotification;

    public SyncedNotificationSpecifics() {
        clear();
    }

    public SyncedNotificationSpecifics clear() {
        coalescedNotification = null;
        unknownFieldData = null;
        // The value -1 marks the cached serialized size as not yet computed, so a size measured
        // from earlier contents is not reused after clearing.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.coalescedNotification != null) {
            output.writeMessage(1, this.coalescedNotification);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.coalescedNotification != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.coalescedNotification);
        }
        return size;
    }

    @Override
    public SyncedNotificationSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of the input or of the current length limit, which
                // ends the merge.
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). Reading into an instance that
                // already exists merges each repeated occurrence into it instead of replacing it.
                case 10: {
                    if (this.coalescedNotification == null) {
                        this.coalescedNotification = new CoalescedSyncedNotification();
                    }
                    input.readMessage(this.coalescedNotification);
                    break;
                }
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    public static SyncedNotificationSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SyncedNotificationSpecifics(), data);
    }

    public static SyncedNotificationSpecifics parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new SyncedNotificationSpecifics().mergeFrom(input);
    }
}
