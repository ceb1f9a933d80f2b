package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to a commit, holding one EntryResponse per entry as group field 1. The int constants are
 * the only response types EntryResponse keeps when parsing.
 */
public final class CommitResponse extends ExtendableMessageNano<CommitResponse> {
    public static final int CONFLICT = 2;
    public static final int INVALID_MESSAGE = 4;
    public static final int OVER_QUOTA = 5;
    public static final int RETRY = 3;
    public static final int SUCCESS = 1;
    public static final int TRANSIENT_ERROR = 6;
    private static volatile CommitResponse[] _emptyArray;
    public EntryResponse[] entryResponse;

    /**
     * Result for one entry. Every field except responseType is nullable, and null means absent and
     * is not written.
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
         * Returns one shared zero-length array. The volatile field and the second null check under
         * the lock make every caller get the same instance.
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
            // A cachedSize of -1 marks the size as not yet computed, so the next size request
            // recomputes it.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Precondition: responseType must be set. A null value throws NullPointerException here
         * and in computeSerializedSize.
         */
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            // responseType is required and always written
            codedOutputByteBufferNano.writeInt32(2, this.responseType.intValue());
            if (this.idString != null) {
                codedOutputByteBufferNano.writeString(3, this.idString);
            }
            if (this.parentIdString != null) {
                codedOutputByteBufferNano.writeString(4, this.parentIdString);
            }
            if (this.positionInParent != null) {
                codedOutputByteBufferNano.writeInt64(5, this.positionInParent.longValue());
            }
            if (this.version != null) {
                codedOutputByteBufferNano.writeInt64(6, this.version.longValue());
            }
            if (this.name != null) {
                codedOutputByteBufferNano.writeString(7, this.name);
            }
            if (this.nonUniqueName != null) {
                codedOutputByteBufferNano.writeString(8, this.nonUniqueName);
            }
            if (this.errorMessage != null) {
                codedOutputByteBufferNano.writeString(9, this.errorMessage);
            }
            if (this.mtime != null) {
                codedOutputByteBufferNano.writeInt64(10, this.mtime.longValue());
            }
            super.writeTo(codedOutputByteBufferNano);
        }

        /**
         * Must count exactly the fields writeTo emits, using the same null tests, or sizes taken
         * from it will not match the bytes written.
         */
        protected int computeSerializedSize() {
            int computeSerializedSize = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(2, this.responseType.intValue());
            if (this.idString != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.idString);
            }
            if (this.parentIdString != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(4, this.parentIdString);
            }
            if (this.positionInParent != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(5, this.positionInParent.longValue());
            }
            if (this.version != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(6, this.version.longValue());
            }
            if (this.name != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(7, this.name);
            }
            if (this.nonUniqueName != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(8, this.nonUniqueName);
            }
            if (this.errorMessage != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(9, this.errorMessage);
            }
            if (this.mtime != null) {
                return computeSerializedSize + CodedOutputByteBufferNano.computeInt64Size(10, this.mtime.longValue());
            }
            return computeSerializedSize;
        }

        public EntryResponse mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                // A tag is the field number shifted left three bits plus the wire type. For
                // example, 16 is field 2 varint, 26 is field 3 length-delimited, and 80 is field
                // 10 varint. Zero means end of input.
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag == 0) {
                    break;
                } else if (readTag == 16) {
                    int readInt32 = codedInputByteBufferNano.readInt32();
                    // values outside the known response types are dropped
                    switch (readInt32) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // Unknown values are dropped without being set, so responseType keeps
                            // its earlier value. On a fresh instance that is null, and a later
                            // writeTo then throws.
                            this.responseType = Integer.valueOf(readInt32);
                            break;
                        default:
                            break;
                    }
                } else if (readTag == 26) {
                    this.idString = codedInputByteBufferNano.readString();
                } else if (readTag == 34) {
                    this.parentIdString = codedInputByteBufferNano.readString();
                } else if (readTag == 40) {
                    this.positionInParent = Long.valueOf(codedInputByteBufferNano.readInt64());
                } else if (readTag == 48) {
                    this.version = Long.valueOf(codedInputByteBufferNano.readInt64());
                } else if (readTag == 58) {
                    this.name = codedInputByteBufferNano.readString();
                } else if (readTag == 66) {
                    this.nonUniqueName = codedInputByteBufferNano.readString();
                } else if (readTag == 74) {
                    this.errorMessage = codedInputByteBufferNano.readString();
                } else if (readTag == 80) {
                    this.mtime = Long.valueOf(codedInputByteBufferNano.readInt64());
                } else if (!storeUnknownField(codedInputByteBufferNano, readTag)) {
                    break;
                }
            }
            return this;
        }

        public static EntryResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EntryResponse(), data);
        }

        public static EntryResponse parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            return new EntryResponse().mergeFrom(codedInputByteBufferNano);
        }
    }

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
        // Resets to the shared empty array rather than null, so callers can read its length
        // without a null check.
        this.entryResponse = EntryResponse.emptyArray();
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // Null elements are skipped, so a sparse array writes fewer groups than its length.
        if (this.entryResponse != null && this.entryResponse.length > 0) {
            for (int i = 0; i < this.entryResponse.length; i++) {
                EntryResponse entryResponse = this.entryResponse[i];
                if (entryResponse != null) {
                    codedOutputByteBufferNano.writeGroup(1, entryResponse);
                }
            }
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.entryResponse != null && this.entryResponse.length > 0) {
            for (int i = 0; i < this.entryResponse.length; i++) {
                EntryResponse entryResponse = this.entryResponse[i];
                if (entryResponse != null) {
                    computeSerializedSize += CodedOutputByteBufferNano.computeGroupSize(1, entryResponse);
                }
            }
        }
        return computeSerializedSize;
    }

    public CommitResponse mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                break;
            } else if (readTag == 11) {
                // Tag 11 is field 1 with the start-group wire type. This counts the run of
                // consecutive tag-11 entries ahead without consuming them, so the array grows once
                // per run.
                int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(codedInputByteBufferNano, 11);
                // readTag is reused as the write index and starts after any entries from an
                // earlier merge, so new groups are appended rather than replacing old ones. For
                // example, 2 existing entries and a run of 3 groups give an array of 5, filled at
                // indices 2 to 4.
                readTag = this.entryResponse == null ? 0 : this.entryResponse.length;
                EntryResponse[] responses = new EntryResponse[(readTag + repeatedFieldArrayLength)];
                if (readTag != 0) {
                    System.arraycopy(this.entryResponse, 0, responses, 0, readTag);
                }
                // After each group but the last, the next tag is read, and the count guarantees it
                // is another 11. The last group leaves its following tag for the outer loop to
                // read.
                while (readTag < responses.length - 1) {
                    responses[readTag] = new EntryResponse();
                    codedInputByteBufferNano.readGroup(responses[readTag], 1);
                    codedInputByteBufferNano.readTag();
                    readTag++;
                }
                responses[readTag] = new EntryResponse();
                codedInputByteBufferNano.readGroup(responses[readTag], 1);
                this.entryResponse = responses;
            } else if (!storeUnknownField(codedInputByteBufferNano, readTag)) {
                break;
            }
        }
        return this;
    }

    public static CommitResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CommitResponse(), data);
    }

    public static CommitResponse parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new CommitResponse().mergeFrom(codedInputByteBufferNano);
    }
}
