/*
 * Serializes and parses a protocol buffer message with seven fields. Field 1 is a repeated
 * SyncEntity, fields 2–4 are optional int64 values, field 5 is a repeated DataTypeProgressMarker,
 * field 6 is a repeated bytes value and field 7 is a repeated DataTypeContext. writeTo and
 * computeSerializedSize walk the fields in the same order and skip the same null or empty values,
 * so the computed size matches the bytes written. mergeFrom reads tags until end of input and
 * appends repeated values to the arrays already present. clear sets the defaults the constructor
 * relies on, and parseFrom merges into a fresh instance.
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

public final class GetUpdatesResponse extends ExtendableMessageNano<GetUpdatesResponse> {
    /**
     * Shared zero-length array, built lazily by emptyArray; volatile makes the reference written
     * under the lock visible to threads that read it without locking.
     */
    private static volatile GetUpdatesResponse[] _emptyArray;
    public DataTypeContext[] contextMutations;
    /**
     * The boxed Longs use null for "absent": a null value is neither written nor counted, while 0L
     * is still written, as tag plus one byte.
     */
    public Long changesRemaining;
    public DataTypeProgressMarker[] newProgressMarker;
    /**
     * Each inner array is one bytes value of field 6; null inner arrays are skipped both when
     * writing and when sizing.
     */
    public byte[][] encryptionKeys;
    public SyncEntity[] entries;
    public Long deprecatedNewestTimestamp;
    public Long newTimestamp;

    /**
     * Double-checked locking: the lock-free first test serves every call after the first, and the
     * second test under the library-wide lock keeps two racing threads from each creating an
     * array.
     */
    public static GetUpdatesResponse[] emptyArray() {
        if (_emptyArray != null) {
        } else {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray != null) {
                } else {
                    _emptyArray = new GetUpdatesResponse[0];
                }
            }
        }
        return _emptyArray;
    }

    public GetUpdatesResponse() {
        this.clear();
    }

    /**
     * Repeated fields become shared empty arrays rather than null, Longs become null and
     * unknown-field data is dropped. cachedSize goes back to -1 so that a later size request
     * recomputes instead of returning a stale count. Returns this so calls can be chained.
     */
    public GetUpdatesResponse clear() {
        this.entries = SyncEntity.emptyArray();
        this.newTimestamp = null;
        this.deprecatedNewestTimestamp = null;
        this.changesRemaining = null;
        this.newProgressMarker = DataTypeProgressMarker.emptyArray();
        this.encryptionKeys = WireFormatNano.EMPTY_BYTES_ARRAY;
        this.contextMutations = DataTypeContext.emptyArray();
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
                // Null slots are skipped here and in computeSerializedSize, so both agree on what
                // is emitted.
                if (element != null) {
                    output.writeMessage(1, element);
                }
                i++;
            }
        }
        if (this.newTimestamp != null) {
            output.writeInt64(2, this.newTimestamp.longValue());
        }
        if (this.deprecatedNewestTimestamp != null) {
            output.writeInt64(3, this.deprecatedNewestTimestamp.longValue());
        }
        if (this.changesRemaining != null) {
            output.writeInt64(4, this.changesRemaining.longValue());
        }
        if (this.newProgressMarker != null && this.newProgressMarker.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.newProgressMarker.length) {
                    break;
                }
                DataTypeProgressMarker marker = this.newProgressMarker[i];
                if (marker != null) {
                    output.writeMessage(5, marker);
                }
                i++;
            }
        }
        if (this.encryptionKeys != null && this.encryptionKeys.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.encryptionKeys.length) {
                    break;
                }
                byte[] key = this.encryptionKeys[i];
                if (key != null) {
                    output.writeBytes(6, key);
                }
                i++;
            }
        }
        if (this.contextMutations != null && this.contextMutations.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.contextMutations.length) {
                    break;
                }
                DataTypeContext context = this.contextMutations[i];
                if (context != null) {
                    output.writeMessage(7, context);
                }
                i++;
            }
        }
        // Last come the unknown fields that mergeFrom kept through storeUnknownField, so they
        // survive a parse-and-write round trip.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the unknown fields and extensions, which super.writeTo appends.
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
        if (this.newTimestamp != null) {
            // Negative int64 values always take ten varint bytes: a value of -1 costs 1 tag byte
            // plus 10, so 11 bytes.
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.newTimestamp.longValue());
        }
        if (this.deprecatedNewestTimestamp != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.deprecatedNewestTimestamp.longValue());
        }
        if (this.changesRemaining != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.changesRemaining.longValue());
        }
        if (this.newProgressMarker != null && this.newProgressMarker.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.newProgressMarker.length) {
                    break;
                }
                DataTypeProgressMarker element = this.newProgressMarker[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                }
                i++;
            }
        }
        if (this.encryptionKeys != null && this.encryptionKeys.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            i = 0;
            while (true) {
                if (i >= this.encryptionKeys.length) {
                    break;
                }
                byte[] element = this.encryptionKeys[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeBytesSizeNoTag(element);
                }
                i++;
            }
            size += dataSize;
            // Tag 50 (field 6, wire type 2) fits in one varint byte, hence one byte per non-null
            // key. For example, two 16-byte keys each cost 1 length byte plus 16 data bytes,
            // giving 34, and 2 tag bytes make 36.
            size += 1 * dataCount;
        }
        if (this.contextMutations != null && this.contextMutations.length > 0) {
            i = 0;
            while (true) {
                if (i >= this.contextMutations.length) {
                    break;
                }
                DataTypeContext element = this.contextMutations[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(7, element);
                }
                i++;
            }
        }
        return size;
    }

    @Override
    public GetUpdatesResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of input, which ends the merge normally.
                case 0:
                    return this;
                default:
                    // Unrecognised fields are stored for re-serialization. A false result, which
                    // occurs for an end-group tag, ends this message.
                    if (storeUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
                // Tag 10 is field 1 with wire type 2. getRepeatedFieldArrayLength counts the
                // consecutive records carrying this tag, starting with the one just read, then
                // rewinds so they can be read for real.
                case 10:
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int index = this.entries == null ? 0 : this.entries.length;
                    SyncEntity[] newArray = new SyncEntity[index + arrayLength];
                    if (index != 0) {
                        System.arraycopy(this.entries, 0, newArray, 0, index);
                    }
                    // Example: with 2 existing entries and 3 incoming records, the new array has
                    // length 5. Indices 2 and 3 are each read and followed by readTag, which
                    // consumes the next tag 10. Index 4 is read after the loop without a trailing
                    // readTag, so the outer loop sees the following field's tag.
                    for (; index < newArray.length - 1; index++) {
                        newArray[index] = new SyncEntity();
                        input.readMessage(newArray[index]);
                        input.readTag();
                    }
                    newArray[index] = new SyncEntity();
                    input.readMessage(newArray[index]);
                    this.entries = newArray;
                    break;
                // Tags 16, 24 and 32 are fields 2, 3 and 4 in varint encoding.
                case 16:
                    this.newTimestamp = input.readInt64();
                    break;
                case 24:
                    this.deprecatedNewestTimestamp = input.readInt64();
                    break;
                case 32:
                    this.changesRemaining = input.readInt64();
                    break;
                // Tag 42 (field 5) is appended the same way as field 1.
                case 42:
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    index = this.newProgressMarker == null ? 0 : this.newProgressMarker.length;
                    DataTypeProgressMarker[] markers = new DataTypeProgressMarker[index + arrayLength];
                    if (index != 0) {
                        System.arraycopy(this.newProgressMarker, 0, markers, 0, index);
                    }
                    for (; index < markers.length - 1; index++) {
                        markers[index] = new DataTypeProgressMarker();
                        input.readMessage(markers[index]);
                        input.readTag();
                    }
                    markers[index] = new DataTypeProgressMarker();
                    input.readMessage(markers[index]);
                    this.newProgressMarker = markers;
                    break;
                // Tag 50 (field 6) uses the same append scheme, but each element is a raw byte
                // array read directly, with no message object.
                case 50:
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                    index = this.encryptionKeys == null ? 0 : this.encryptionKeys.length;
                    byte[][] keys = new byte[index + arrayLength][];
                    if (index != 0) {
                        System.arraycopy(this.encryptionKeys, 0, keys, 0, index);
                    }
                    for (; index < keys.length - 1; index++) {
                        keys[index] = input.readBytes();
                        input.readTag();
                    }
                    keys[index] = input.readBytes();
                    this.encryptionKeys = keys;
                    break;
                // Tag 58 (field 7) is the last case in the switch, so control falls out to the
                // next loop iteration.
                case 58:
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 58);
                    index = this.contextMutations == null ? 0 : this.contextMutations.length;
                    DataTypeContext[] contexts = new DataTypeContext[index + arrayLength];
                    if (index != 0) {
                        System.arraycopy(this.contextMutations, 0, contexts, 0, index);
                    }
                    for (; index < contexts.length - 1; index++) {
                        contexts[index] = new DataTypeContext();
                        input.readMessage(contexts[index]);
                        input.readTag();
                    }
                    contexts[index] = new DataTypeContext();
                    input.readMessage(contexts[index]);
                    this.contextMutations = contexts;
            }
        }
    }

    /**
     * Merging into a new instance means no earlier data is appended to. MessageNano.mergeFrom
     * reports malformed bytes as InvalidProtocolBufferNanoException.
     */
    public static GetUpdatesResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetUpdatesResponse(), data);
    }

    /**
     * Reads from the stream's current position until end of input or an end-group tag.
     */
    public static GetUpdatesResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new GetUpdatesResponse()).mergeFrom(input);
    }
}
