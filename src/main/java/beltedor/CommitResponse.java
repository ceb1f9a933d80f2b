/*
 * Holds a protocol buffer nano message whose only declared field is a repeated group of per-entry
 * results, and converts it to and from the wire format. Each EntryResponse carries a required
 * numeric response type, whose accepted values are the six int constants on the outer class, plus
 * optional ids, position, version, names, error text and a timestamp. On the write side, writeTo
 * emits each non-null entry as a group, and computeSerializedSize supplies the matching byte
 * count. On the read side, parseFrom leads to mergeFrom, which appends groups to entryResponse.
 * Unrecognised tags are kept through storeUnknownField and written back after the known fields.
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

public final class CommitResponse extends ExtendableMessageNano<CommitResponse> {
    /**
     * Response type codes. EntryResponse.mergeFrom accepts only 1 to 6 for responseType, so these
     * six values are the whole accepted range.
     */
    public static final int CONFLICT = 2;
    public static final int INVALID_MESSAGE = 4;
    public static final int OVER_QUOTA = 5;
    public static final int RETRY = 3;
    public static final int SUCCESS = 1;
    public static final int TRANSIENT_ERROR = 6;
    /**
     * Shared zero-length array, created lazily by emptyArray and null until first requested.
     */
    private static volatile CommitResponse[] _emptyArray;
    public EntryResponse[] entryResponse;

    /**
     * One entry's result, nested as a group in field 1 of the outer message, so its bytes are
     * framed by start and end group tags rather than a length prefix.
     */
    public static final class EntryResponse extends ExtendableMessageNano<EntryResponse> {
        private static volatile EntryResponse[] _emptyArray;
        public String errorMessage;
        public String idString;
        public Long mtime;
        public String name;
        public String nonUniqueName;
        public String parentIdString;
        public Long positionInParent;
        public Integer responseType;
        public Long version;

        /**
         * Uses double-checked locking on the library's lazy-init lock. The volatile field makes
         * the array published by one thread visible to the others, and every caller gets the same
         * instance.
         */
        public static EntryResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new EntryResponse[0];
                    }
                }
            }
            return _emptyArray;
        }

        public EntryResponse() {
            clear();
        }

        /**
         * Sets every field to null, so an unset field stays distinct from one set to zero or
         * empty. A cachedSize of -1 marks the serialized size as not yet computed, and returning
         * this allows chaining.
         */
        public EntryResponse clear() {
            this.responseType = null;
            this.idString = null;
            this.parentIdString = null;
            this.positionInParent = null;
            this.version = null;
            this.name = null;
            this.nonUniqueName = null;
            this.errorMessage = null;
            this.mtime = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Fields go out in ascending field-number order, 2 to 10, each only when non-null; unknown
         * fields kept during parsing follow through super.writeTo.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // responseType is required and always written
            output.writeInt32(2, this.responseType.intValue());
            if (this.idString != null) {
                output.writeString(3, this.idString);
            }
            if (this.parentIdString != null) {
                output.writeString(4, this.parentIdString);
            }
            if (this.positionInParent != null) {
                output.writeInt64(5, this.positionInParent.longValue());
            }
            if (this.version != null) {
                output.writeInt64(6, this.version.longValue());
            }
            if (this.name != null) {
                output.writeString(7, this.name);
            }
            if (this.nonUniqueName != null) {
                output.writeString(8, this.nonUniqueName);
            }
            if (this.errorMessage != null) {
                output.writeString(9, this.errorMessage);
            }
            if (this.mtime != null) {
                output.writeInt64(10, this.mtime.longValue());
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            // Counts field 2 unconditionally, just as writeTo writes it, so responseType must be
            // non-null here too or unboxing throws NullPointerException. Keep this method in step
            // with writeTo field by field.
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(2, this.responseType.intValue());
            if (this.idString != null) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.idString);
            }
            if (this.parentIdString != null) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.parentIdString);
            }
            if (this.positionInParent != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, this.positionInParent.longValue());
            }
            if (this.version != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.version.longValue());
            }
            if (this.name != null) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.name);
            }
            if (this.nonUniqueName != null) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.nonUniqueName);
            }
            if (this.errorMessage != null) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.errorMessage);
            }
            if (this.mtime != null) {
                // Adding the last field inside the return gives the same total as adding it to
                // size first.
                return size + CodedOutputByteBufferNano.computeInt64Size(10, this.mtime.longValue());
            }
            return size;
        }

        public EntryResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Each tag packs the field number shifted left by three with the wire type. For
                // example, 16 is field 2 varint, 26 is field 3 length-delimited and 80 is field 10
                // varint. A tag of 0 means the input has ended.
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 16) {
                    int value = input.readInt32();
                    // values outside the known response types are dropped
                    switch (value) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // A rejected value leaves any earlier responseType unchanged and is
                            // not stored among the unknown fields, so it does not survive
                            // re-serialization.
                            this.responseType = Integer.valueOf(value);
                            break;
                        default:
                            break;
                    }
                } else if (tag == 26) {
                    this.idString = input.readString();
                } else if (tag == 34) {
                    this.parentIdString = input.readString();
                } else if (tag == 40) {
                    this.positionInParent = Long.valueOf(input.readInt64());
                } else if (tag == 48) {
                    this.version = Long.valueOf(input.readInt64());
                } else if (tag == 58) {
                    this.name = input.readString();
                } else if (tag == 66) {
                    this.nonUniqueName = input.readString();
                } else if (tag == 74) {
                    this.errorMessage = input.readString();
                } else if (tag == 80) {
                    this.mtime = Long.valueOf(input.readInt64());
                } else if (!storeUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        /**
         * Parses a complete byte array into a fresh entry; malformed bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static EntryResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EntryResponse(), data);
        }

        /**
         * Reads from the current position until the input ends or an end-group tag is met.
         */
        public static EntryResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new EntryResponse().mergeFrom(input);
        }
    }

    /**
     * Same lazy double-checked scheme as EntryResponse.emptyArray, here for arrays of the outer
     * message.
     */
    public static CommitResponse[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new CommitResponse[0];
                }
            }
        }
        return _emptyArray;
    }

    public CommitResponse() {
        clear();
    }

    public CommitResponse clear() {
        // Starts from the shared empty array rather than null, so a cleared message reports zero
        // entries without a null check.
        this.entryResponse = EntryResponse.emptyArray();
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Null slots in the array are skipped, so the written message may hold fewer entries than
        // the array's length.
        if (this.entryResponse != null && this.entryResponse.length > 0) {
            for (int i = 0; i < this.entryResponse.length; i++) {
                EntryResponse entryResponse = this.entryResponse[i];
                if (entryResponse != null) {
                    // writeGroup emits start tag 11 (field 1, wire type 3), then the entry's
                    // fields, then end tag 12.
                    output.writeGroup(1, entryResponse);
                }
            }
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.entryResponse != null && this.entryResponse.length > 0) {
            for (int i = 0; i < this.entryResponse.length; i++) {
                EntryResponse entryResponse = this.entryResponse[i];
                if (entryResponse != null) {
                    // The group size includes both the start and end tags, matching what
                    // writeGroup emits.
                    size += CodedOutputByteBufferNano.computeGroupSize(1, entryResponse);
                }
            }
        }
        return size;
    }

    public CommitResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 11) {
                // Counts how many consecutive field-1 group tags start here and then restores the
                // read position, so the array can be sized once for the whole run.
                int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 11);
                // The write index i starts after any entries from an earlier merge, so new groups
                // are appended rather than replacing old ones. For example, 2 existing entries and
                // a run of 3 groups give an array of 5, filled at indices 2 to 4.
                int i = this.entryResponse == null ? 0 : this.entryResponse.length;
                EntryResponse[] responses = new EntryResponse[(i + repeatedFieldArrayLength)];
                if (i != 0) {
                    System.arraycopy(this.entryResponse, 0, responses, 0, i);
                }
                // All but the last group are read here, and each one is followed by readTag to
                // consume the next start tag 11. The tag after the last group is left for the
                // outer loop, so a run of 1 skips this loop entirely.
                while (i < responses.length - 1) {
                    responses[i] = new EntryResponse();
                    input.readGroup(responses[i], 1);
                    input.readTag();
                    i++;
                }
                responses[i] = new EntryResponse();
                input.readGroup(responses[i], 1);
                // Assigned only after the whole run is read, so if readGroup throws, entryResponse
                // still holds the earlier array.
                this.entryResponse = responses;
            } else if (!storeUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }

    /**
     * Parses a complete byte array into a new message; malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static CommitResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CommitResponse(), data);
    }

    public static CommitResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new CommitResponse().mergeFrom(input);
    }
}
