/*
 * Holds a count of remaining changes and a list of progress markers, and converts them to and from
 * the nano wire format. clear, run by the constructor, sets the count to null and the list to a
 * shared empty array. writeTo and computeSerializedSize apply matching null checks in field order.
 * mergeFrom overwrites the count and appends each run of markers to the list.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetUpdatesMetadataResponse extends
        ExtendableMessageNano<GetUpdatesMetadataResponse> {

    /**
     * Shared zero-length array, created lazily under InternalNano.LAZY_INIT_LOCK with a double
     * check.
     */
    private static volatile GetUpdatesMetadataResponse[] _emptyArray;

    public static GetUpdatesMetadataResponse[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetUpdatesMetadataResponse[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * Field 1, an int64. Null means absent, and nothing is written for it.
     */
    public Long changesRemaining;

    /**
     * Repeated field 2. It defaults to the shared empty array, and null entries are skipped when
     * writing and sizing.
     */
    public DataTypeProgressMarker[] newProgressMarker;

    public GetUpdatesMetadataResponse() {
        clear();
    }

    public GetUpdatesMetadataResponse clear() {
        changesRemaining = null;
        newProgressMarker = DataTypeProgressMarker.emptyArray();
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (changesRemaining != null) {
            output.writeInt64(1, changesRemaining);
        }
        if (newProgressMarker != null && newProgressMarker.length > 0) {
            for (int i = 0; i < newProgressMarker.length; i++) {
                DataTypeProgressMarker element = newProgressMarker[i];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        // Writes any unknown fields retained by mergeFrom, so they survive a round trip.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Must match writeTo exactly, because this total becomes the length prefix when the
        // message is nested.
        int size = super.computeSerializedSize();
        if (changesRemaining != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(1,
                    changesRemaining);
        }
        if (newProgressMarker != null && newProgressMarker.length > 0) {
            for (int i = 0; i < newProgressMarker.length; i++) {
                DataTypeProgressMarker element = newProgressMarker[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(2, element);
                }
            }
        }
        return size;
    }

    @Override
    public GetUpdatesMetadataResponse mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 means the input is exhausted.
                case 0:
                    return this;
                default: {
                    // Unrecognized tags are stored. A false return ends parsing of this message.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // Tag 8 is field 1 as a varint. A later value replaces an earlier one.
                    changesRemaining = input.readInt64();
                    break;
                }
                case 18: {
                    // Tag 18 (2 << 3 | 2) starts a run, and this call counts its consecutive
                    // entries without consuming them. With an empty list and a single entry,
                    // arrayLength is 1, the loop body never runs, and only index 0 is read.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(
                            input, 18);
                    int i = newProgressMarker == null ? 0 : newProgressMarker.length;
                    DataTypeProgressMarker[] newArray = new DataTypeProgressMarker[i
                            + arrayLength];
                    if (i != 0) {
                        System.arraycopy(newProgressMarker, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new DataTypeProgressMarker();
                        input.readMessage(newArray[i]);
                        // Consumes the repeated tag in front of the next element of the run. The
                        // final element skips this so that the outer loop reads the next tag.
                        input.readTag();
                    }
                    newArray[i] = new DataTypeProgressMarker();
                    input.readMessage(newArray[i]);
                    newProgressMarker = newArray;
                    break;
                }
            }
        }
    }

    public static GetUpdatesMetadataResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses an entire byte array into a fresh instance.
        return MessageNano.mergeFrom(new GetUpdatesMetadataResponse(), data);
    }

    public static GetUpdatesMetadataResponse parseFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        return new GetUpdatesMetadataResponse().mergeFrom(input);
    }
}
