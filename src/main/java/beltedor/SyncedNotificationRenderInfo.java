/*
 * Groups two optional sub-messages into one protobuf nano message: CollapsedInfo as field 1 and
 * ExpandedInfo as field 2. writeTo and computeSerializedSize include only the non-null ones, each
 * as a length-delimited nested message, followed by the superclass's unknown and extension data.
 * mergeFrom reuses an existing sub-message object when its field arrives again, so repeated
 * occurrences merge into one object instead of replacing it.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class SyncedNotificationRenderInfo extends ExtendableMessageNano<SyncedNotificationRenderInfo> {

    private static volatile SyncedNotificationRenderInfo[] _emptyArray;
    public CollapsedInfo collapsedInfo;
    public ExpandedInfo expandedInfo;

    public static SyncedNotificationRenderInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncedNotificationRenderInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public SyncedNotificationRenderInfo() {
        clear();
    }

    public SyncedNotificationRenderInfo clear() {
        collapsedInfo = null;
        expandedInfo = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.collapsedInfo != null) {
            output.writeMessage(1, this.collapsedInfo);
        }
        if (this.expandedInfo != null) {
            output.writeMessage(2, this.expandedInfo);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.collapsedInfo != null) {
            // computeMessageSize covers the tag, the length prefix and the nested message's own
            // serialized size.
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.collapsedInfo);
        }
        if (this.expandedInfo != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(2, this.expandedInfo);
        }
        return size;
    }

    @Override
    public SyncedNotificationRenderInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag != 10) {
                if (tag != 18) {
                    if (!storeUnknownField(input, tag)) {
                        break;
                    }
                } else {
                    // The sub-message is created only when absent, so a second field-2 entry
                    // merges into the first, following protobuf's rule for embedded messages.
                    if (this.expandedInfo == null) {
                        this.expandedInfo = new ExpandedInfo();
                    }
                    input.readMessage(this.expandedInfo);
                }
            } else {
                // Field 1 uses the same lazy creation: an existing collapsedInfo, including one
                // set by the caller before mergeFrom, is merged into rather than replaced.
                if (this.collapsedInfo == null) {
                    this.collapsedInfo = new CollapsedInfo();
                }
                input.readMessage(this.collapsedInfo);
            }
        }
        return this;
    }

    /**
     * parseFrom starts from a cleared instance, so both sub-messages stay null unless the bytes
     * contain them.
     */
    public static SyncedNotificationRenderInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (SyncedNotificationRenderInfo) MessageNano.mergeFrom(new SyncedNotificationRenderInfo(), data);
    }

    public static SyncedNotificationRenderInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new SyncedNotificationRenderInfo().mergeFrom(input);
    }
}
