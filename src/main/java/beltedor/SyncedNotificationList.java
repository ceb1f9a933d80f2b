/*
 * Wraps a repeated list of CoalescedSyncedNotification sub-messages as field 1 of a protobuf nano
 * message. clear() resets the list to the shared empty array from
 * CoalescedSyncedNotification.emptyArray() rather than to null. writeTo and computeSerializedSize
 * skip null elements. mergeFrom appends to whatever array is already present, growing it by one
 * batch per run of consecutive field-1 entries, so merging twice concatenates the lists instead of
 * replacing them.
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

public final class SyncedNotificationList extends ExtendableMessageNano<SyncedNotificationList> {

    private static volatile SyncedNotificationList[] _emptyArray;
    /**
     * Not null after clear(), but writeTo and computeSerializedSize still tolerate a null array
     * and null slots.
     */
    public CoalescedSyncedNotification[] coalescedNotification;

    public static SyncedNotificationList[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncedNotificationList[0];
                }
            }
        }
        return _emptyArray;
    }

    public SyncedNotificationList() {
        clear();
    }

    public SyncedNotificationList clear() {
        this.coalescedNotification = CoalescedSyncedNotification.emptyArray();
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.coalescedNotification != null && this.coalescedNotification.length > 0) {
            for (int i = 0; i < this.coalescedNotification.length; i++) {
                CoalescedSyncedNotification element = this.coalescedNotification[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.coalescedNotification == null || this.coalescedNotification.length <= 0) {
            return size;
        }
        for (int i = 0; i < this.coalescedNotification.length; i++) {
            CoalescedSyncedNotification element = this.coalescedNotification[i];
            if (element != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, element);
            }
        }
        return size;
    }

    @Override
    public SyncedNotificationList mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag != 10) {
                if (!storeUnknownField(input, tag)) {
                    break;
                }
            } else {
                int i;
                // Counts the consecutive field-1 entries that start at the current tag, including
                // the one just read, then returns the input to where it was so the whole batch
                // fills one allocation.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                if (this.coalescedNotification == null) {
                    i = 0;
                } else {
                    i = this.coalescedNotification.length;
                }
                // For example, 2 existing elements and a run of 3 incoming entries give an array
                // of 5: slots 0 and 1 are copied, the loop reads slots 2 and 3, and the final read
                // fills slot 4.
                CoalescedSyncedNotification[] newArray = new CoalescedSyncedNotification[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.coalescedNotification, 0, newArray, 0, i);
                }
                // Each pass reads one sub-message and then consumes the tag after it, which the
                // count above showed is another 10. The last element is read outside the loop, so
                // the tag after the run is left for the outer readTag.
                while (true) {
                    if (i >= newArray.length - 1) {
                        break;
                    }
                    newArray[i] = new CoalescedSyncedNotification();
                    input.readMessage(newArray[i]);
                    input.readTag();
                    i++;
                }
                newArray[newArray.length - 1] = new CoalescedSyncedNotification();
                input.readMessage(newArray[newArray.length - 1]);
                // The array is replaced rather than written into, so the shared empty array set by
                // clear() is never modified.
                this.coalescedNotification = newArray;
            }
        }
        return this;
    }

    public static SyncedNotificationList parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (SyncedNotificationList) MessageNano.mergeFrom(new SyncedNotificationList(), data);
    }

    public static SyncedNotificationList parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new SyncedNotificationList().mergeFrom(input);
    }
}
