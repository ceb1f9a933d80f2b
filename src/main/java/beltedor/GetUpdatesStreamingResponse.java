/*
 * Serializes and parses a protocol buffer message whose only field is a repeated SyncEntity, field
 * 1. writeTo and computeSerializedSize both skip null elements, so the computed size matches the
 * bytes written. mergeFrom appends parsed entries to the current array and keeps unknown fields
 * for output.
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

public final class GetUpdatesStreamingResponse extends ExtendableMessageNano<GetUpdatesStreamingResponse> {
    private static volatile GetUpdatesStreamingResponse[] _emptyArray;
    public SyncEntity[] entries;

    /**
     * Double-checked lazy creation of one shared zero-length array, guarded by the library-wide
     * lock.
     */
    public static GetUpdatesStreamingResponse[] emptyArray() {
        if (_emptyArray != null) {
        } else {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray != null) {
                } else {
                    _emptyArray = new GetUpdatesStreamingResponse[0];
                }
            }
        }
        return _emptyArray;
    }

    public GetUpdatesStreamingResponse() {
        this.clear();
    }

    /**
     * Uses an empty array rather than null, and resets cachedSize to -1 so the next size request
     * recomputes it.
     */
    public GetUpdatesStreamingResponse clear() {
        this.entries = SyncEntity.emptyArray();
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int i;
        if (this.entries != null && this.entries.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.entries.length) {
                    break;
                }
                SyncEntity element = this.entries[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
                i++;
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int i;
        if (this.entries != null && this.entries.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.entries.length) {
                    break;
                }
                SyncEntity element = this.entries[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
                i++;
            }
        }
        return size;
    }

    @Override
    public GetUpdatesStreamingResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (storeUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
                // getRepeatedFieldArrayLength counts the consecutive tag-10 records starting with
                // the current one. The loop reads each of them and consumes the tag before the
                // next one. The final record is read alone so that the outer readTag sees the tag
                // that follows.
                case 10:
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int index = this.entries == null ? 0 : this.entries.length;
                    SyncEntity[] newArray = new SyncEntity[index + arrayLength];
                    if (index != 0) {
                        System.arraycopy(this.entries, 0, newArray, 0, index);
                    }
                    for (; index < newArray.length - 1; index++) {
                        newArray[index] = new SyncEntity();
                        input.readMessage(newArray[index]);
                        input.readTag();
                    }
                    newArray[index] = new SyncEntity();
                    input.readMessage(newArray[index]);
                    this.entries = newArray;
            }
        }
    }

    /**
     * Parses into a new instance; malformed bytes raise InvalidProtocolBufferNanoException.
     */
    public static GetUpdatesStreamingResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetUpdatesStreamingResponse(), data);
    }

    public static GetUpdatesStreamingResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new GetUpdatesStreamingResponse()).mergeFrom(input);
    }
}
