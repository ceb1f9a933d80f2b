/*
 * Carries the fields of an update request and moves them to and from the nano wire format. These
 * are a timestamp, a nested caller info message, a requested types message, two repeated message
 * lists, several flags and an origin code. clear gives each singular field null and both repeated
 * fields a shared empty array, so a fresh instance writes none of its own fields. writeTo and
 * computeSerializedSize visit fields in ascending field number with identical checks. mergeFrom
 * appends repeated entries and merges into existing nested messages instead of replacing them.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetUpdatesMessage extends
        ExtendableMessageNano<GetUpdatesMessage> {

    /**
     * Shared zero-length array, created once on first request and published through the volatile
     * field.
     */
    private static volatile GetUpdatesMessage[] _emptyArray;

    public static GetUpdatesMessage[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                // Rechecked under the lock so that two threads racing past the outer check do not
                // each create an array.
                if (_emptyArray == null) {
                    _emptyArray = new GetUpdatesMessage[0];
                }
            }
        }
        return _emptyArray;
    }

    public Long fromTimestamp;

    /**
     * Nested message for field 2. mergeFrom parses into an existing instance when one is present,
     * so several occurrences on the wire merge into one object.
     */
    public GetUpdatesCallerInfo callerInfo;

    public Boolean fetchFolders;

    public EntitySpecifics requestedTypes;

    public Integer batchSize;

    /**
     * Repeated field 6. clear sets it to a shared empty array, which writeTo skips, and mergeFrom
     * appends to it. Null entries are skipped when writing and sizing.
     */
    public DataTypeProgressMarker[] fromProgressMarker;

    public Boolean streaming;

    public Boolean needEncryptionKey;

    public Boolean createMobileBookmarksFolder;

    /**
     * Parsing stores only the codes accepted in mergeFrom (0, 4, 7, 8, 9, 10, 12, 13, 14). A value
     * assigned directly is written as given.
     */
    public Integer getUpdatesOrigin;

    public Boolean isRetry;

    public DataTypeContext[] clientContexts;

    public GetUpdatesMessage() {
        clear();
    }

    public GetUpdatesMessage clear() {
        fromTimestamp = null;
        callerInfo = null;
        fetchFolders = null;
        requestedTypes = null;
        batchSize = null;
        fromProgressMarker = DataTypeProgressMarker.emptyArray();
        streaming = null;
        needEncryptionKey = null;
        createMobileBookmarksFolder = null;
        getUpdatesOrigin = null;
        isRetry = null;
        clientContexts = DataTypeContext.emptyArray();
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (fromTimestamp != null) {
            output.writeInt64(1, fromTimestamp);
        }
        if (callerInfo != null) {
            output.writeMessage(2, callerInfo);
        }
        if (fetchFolders != null) {
            output.writeBool(3, fetchFolders);
        }
        if (requestedTypes != null) {
            output.writeMessage(4, requestedTypes);
        }
        if (batchSize != null) {
            output.writeInt32(5, batchSize);
        }
        // Null elements are skipped rather than written. computeSerializedSize skips the same
        // ones, so the two totals stay equal.
        if (fromProgressMarker != null && fromProgressMarker.length > 0) {
            for (int i = 0; i < fromProgressMarker.length; i++) {
                DataTypeProgressMarker element = fromProgressMarker[i];
                if (element != null) {
                    output.writeMessage(6, element);
                }
            }
        }
        if (streaming != null) {
            output.writeBool(7, streaming);
        }
        if (needEncryptionKey != null) {
            output.writeBool(8, needEncryptionKey);
        }
        if (getUpdatesOrigin != null) {
            output.writeInt32(9, getUpdatesOrigin);
        }
        if (isRetry != null) {
            output.writeBool(10, isRetry);
        }
        if (clientContexts != null && clientContexts.length > 0) {
            for (int i = 0; i < clientContexts.length; i++) {
                DataTypeContext element = clientContexts[i];
                if (element != null) {
                    output.writeMessage(11, element);
                }
            }
        }
        // Field 1000 is written after field 11 to keep the output in ascending field number order.
        if (createMobileBookmarksFolder != null) {
            output.writeBool(1000, createMobileBookmarksFolder);
        }
        // Writes any unknown fields retained by mergeFrom after the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Each condition here matches one in writeTo. Changing one without the other makes the
        // length prefix that a parent writes for this message wrong.
        int size = super.computeSerializedSize();
        if (fromTimestamp != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, fromTimestamp);
        }
        if (callerInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, callerInfo);
        }
        if (fetchFolders != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, fetchFolders);
        }
        if (requestedTypes != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(4, requestedTypes);
        }
        if (batchSize != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, batchSize);
        }
        if (fromProgressMarker != null && fromProgressMarker.length > 0) {
            for (int i = 0; i < fromProgressMarker.length; i++) {
                DataTypeProgressMarker element = fromProgressMarker[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(6, element);
                }
            }
        }
        if (streaming != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(7, streaming);
        }
        if (needEncryptionKey != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(8,
                    needEncryptionKey);
        }
        if (getUpdatesOrigin != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(9,
                    getUpdatesOrigin);
        }
        if (isRetry != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(10, isRetry);
        }
        if (clientContexts != null && clientContexts.length > 0) {
            for (int i = 0; i < clientContexts.length; i++) {
                DataTypeContext element = clientContexts[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(11,
                            element);
                }
            }
        }
        if (createMobileBookmarksFolder != null) {
            size += CodedOutputByteBufferNano
                    .computeBoolSize(1000, createMobileBookmarksFolder);
        }
        return size;
    }

    @Override
    public GetUpdatesMessage mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    // Tag 0 means the input is exhausted.
                    return this;
                default: {
                    // Unrecognized tags are stored for later writing. A false return ends parsing
                    // of this message.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // Tag 8 is field 1 as a varint. A later value overwrites an earlier one.
                    fromTimestamp = input.readInt64();
                    break;
                }
                case 18: {
                    // Reuses an existing callerInfo so that a second occurrence of field 2 merges
                    // into it instead of replacing it.
                    if (callerInfo == null) {
                        callerInfo = new GetUpdatesCallerInfo();
                    }
                    input.readMessage(callerInfo);
                    break;
                }
                case 24: {
                    fetchFolders = input.readBool();
                    break;
                }
                case 34: {
                    // Same merge-into-existing rule for field 4 (tag 34 = 4 << 3 | 2).
                    if (requestedTypes == null) {
                        requestedTypes = new EntitySpecifics();
                    }
                    input.readMessage(requestedTypes);
                    break;
                }
                case 40: {
                    batchSize = input.readInt32();
                    break;
                }
                case 50: {
                    // Counts the consecutive field 6 entries (tag 50 = 6 << 3 | 2) starting here
                    // without consuming them, so the array grows once per run rather than once per
                    // element.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(
                            input, 50);
                    // New entries are appended after any already present. With 2 existing markers
                    // and a run of 3 on the wire, newArray has length 5 and indices 2, 3 and 4 are
                    // filled.
                    int i = fromProgressMarker == null ? 0 : fromProgressMarker.length;
                    DataTypeProgressMarker[] newArray = new DataTypeProgressMarker[i
                            + arrayLength];
                    if (i != 0) {
                        System.arraycopy(fromProgressMarker, 0, newArray, 0, i);
                    }
                    // Each element except the last is followed by readTag, which consumes the
                    // repeated tag before the next element. The last is read without it, so the
                    // outer loop reads the following tag itself.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new DataTypeProgressMarker();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new DataTypeProgressMarker();
                    input.readMessage(newArray[i]);
                    fromProgressMarker = newArray;
                    break;
                }
                case 56: {
                    streaming = input.readBool();
                    break;
                }
                case 64: {
                    needEncryptionKey = input.readBool();
                    break;
                }
                case 72: {
                    // Tag 72 is field 9. A value outside the listed codes, such as 5, is read and
                    // dropped, and getUpdatesOrigin is left unchanged.
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 4:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 13:
                        case 14:
                            getUpdatesOrigin = value;
                            break;
                    }
                    break;
                }
                case 80: {
                    isRetry = input.readBool();
                    break;
                }
                case 90: {
                    // Uses the same run-based append as field 6, here for field 11 (tag 90 = 11 <<
                    // 3 | 2).
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(
                            input, 90);
                    int i = clientContexts == null ? 0 : clientContexts.length;
                    DataTypeContext[] newArray = new DataTypeContext[i
                            + arrayLength];
                    if (i != 0) {
                        System.arraycopy(clientContexts, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new DataTypeContext();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new DataTypeContext();
                    input.readMessage(newArray[i]);
                    clientContexts = newArray;
                    break;
                }
                // Tag 8000 is field 1000 as a varint (1000 << 3 | 0).
                case 8000: {
                    createMobileBookmarksFolder = input.readBool();
                    break;
                }
            }
        }
    }

    public static GetUpdatesMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses an entire byte array into a fresh instance.
        return MessageNano.mergeFrom(new GetUpdatesMessage(), data);
    }

    public static GetUpdatesMessage parseFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Reads from the stream's current position until tag 0 or until storeUnknownField returns
        // false.
        return new GetUpdatesMessage().mergeFrom(input);
    }
}
