/*
 * Holds a two-field protocol buffer message, an enumerated source code and an optional
 * notifications flag, and converts it to and from the nano wire format. The constructor runs
 * clear, which leaves every field unset. writeTo and computeSerializedSize visit the same fields
 * in the same order, so the computed length matches the bytes written. mergeFrom reads tags until
 * the input ends and keeps only source values that appear in the constant list.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class GetUpdatesCallerInfo extends
        ExtendableMessageNano<GetUpdatesCallerInfo> {

    /**
     * Shared zero-length array, built on first request. It is volatile so that a thread which sees
     * it non-null also sees the finished array.
     */
    private static volatile GetUpdatesCallerInfo[] _emptyArray;

    public static GetUpdatesCallerInfo[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an array.
                if (_emptyArray == null) {
                    _emptyArray = new GetUpdatesCallerInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * These are the values accepted for source. The numbers skip 6 and 12, and mergeFrom stores
     * exactly these thirteen values.
     */
    public static final int UNKNOWN = 0;

    public static final int FIRST_UPDATE = 1;

    public static final int LOCAL = 2;

    public static final int NOTIFICATION = 3;

    public static final int PERIODIC = 4;

    public static final int SYNC_CYCLE_CONTINUATION = 5;

    public static final int NEWLY_SUPPORTED_DATATYPE = 7;

    public static final int MIGRATION = 8;

    public static final int NEW_CLIENT = 9;

    public static final int RECONFIGURATION = 10;

    public static final int DATATYPE_REFRESH = 11;

    public static final int RETRY = 13;

    public static final int PROGRAMMATIC = 14;

    /**
     * Null means unset. writeTo writes this field unconditionally, so it must be assigned before
     * serializing or unboxing it throws NullPointerException.
     */
    public Integer source;

    public Boolean notificationsEnabled;

    public GetUpdatesCallerInfo() {
        clear();
    }

    public GetUpdatesCallerInfo clear() {
        source = null;
        notificationsEnabled = null;
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        output.writeInt32(1, source);
        if (notificationsEnabled != null) {
            output.writeBool(2, notificationsEnabled);
        }
        // Appends the unknown fields kept by mergeFrom, so they survive a parse and re-serialize
        // round trip.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Must mirror writeTo field for field, because a parent message writes this value as the
        // length prefix.
        size += CodedOutputByteBufferNano.computeInt32Size(1, source);
        if (notificationsEnabled != null) {
            size += CodedOutputByteBufferNano
                    .computeBoolSize(2, notificationsEnabled);
        }
        return size;
    }

    @Override
    public GetUpdatesCallerInfo mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unrecognized tags are kept for writeTo. A false return ends parsing of this
                    // message.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 8 is field 1 as a varint (1 << 3 | 0). A value outside the constant list,
                // such as 6, is consumed and dropped, leaving source unchanged.
                case 8: {
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 13:
                        case 14:
                            source = value;
                            break;
                    }
                    break;
                }
                // Tag 16 is field 2 as a varint (2 << 3 | 0). A later occurrence overwrites an
                // earlier one.
                case 16: {
                    notificationsEnabled = input.readBool();
                    break;
                }
            }
        }
    }

    public static GetUpdatesCallerInfo parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetUpdatesCallerInfo(), data);
    }

    public static GetUpdatesCallerInfo parseFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        return new GetUpdatesCallerInfo().mergeFrom(input);
    }
}
