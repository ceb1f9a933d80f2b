/*
 * Holds a protocol buffer message on the nano runtime with an optional type and a repeated list of
 * string ids; when parsing, type is only accepted as WHITELIST or BLACKLIST. writeTo emits the set
 * fields in field-number order and then hands the kept unknown fields to the superclass, and
 * computeSerializedSize must add up exactly the same bytes. mergeFrom reads tags until end of
 * input, overwriting type and appending ids to any already held. Both parseFrom helpers run it on
 * a fresh instance that the constructor has reset through clear.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.WireFormatNano;

public final class AppList extends
        ExtendableMessageNano<AppList> {

    // Allowed values of the type field.
    public static final int WHITELIST = 1;
    public static final int BLACKLIST = 2;

    /** WHITELIST or BLACKLIST. */
    public java.lang.Integer type;

    /**
     * Repeated field 2. Null entries are skipped when writing and sizing, and clear resets it to a
     * shared empty array rather than to null.
     */
    public java.lang.String[] appId;

    /**
     * Shared zero-length array handed out by emptyArray; volatile so the unlocked first check sees
     * a fully published array.
     */
    private static volatile AppList[] _emptyArray;

    public static AppList[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an array.
                if (_emptyArray == null) {
                    _emptyArray = new AppList[0];
                }
            }
        }
        return _emptyArray;
    }
    public AppList() {
        // Starts from the cleared state so every field reads as unset.
        clear();
    }

    /**
     * Returns this for chaining; a cachedSize of -1 marks the serialized size as not yet computed,
     * so the next size request recomputes it.
     */
    public AppList clear() {
        type = null;
        appId = WireFormatNano.EMPTY_STRING_ARRAY;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // A null type means unset, and nothing is written for it.
        if (this.type != null) {
            output.writeInt32(1, this.type);
        }
        if (this.appId != null && this.appId.length > 0) {
            for (int i = 0; i < this.appId.length; i++) {
                java.lang.String element = this.appId[i];
                // Null entries are skipped, so an array of three ids with one null writes two
                // field-2 records.
                if (element != null) {
                    output.writeString(2, element);
                }
            }
        }
        // Writes back any unknown fields kept by mergeFrom, after the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the stored unknown fields.
        int size = super.computeSerializedSize();
        if (this.type != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }
        if (this.appId != null && this.appId.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.appId.length; i++) {
                java.lang.String element = this.appId[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // Each written id costs one tag byte, because field 2 with the length-delimited wire
            // type gives tag 18, which fits in one byte. For the id "ab" that is 1 tag byte + 1
            // length byte + 2 characters = 4 bytes.
            size += 1 * dataCount;
        }
        return size;
    }

    @Override
    public AppList mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Runs until readTag returns 0 at end of input.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unrecognised tags go to the superclass to be stored or skipped; when it
                    // returns false, parsing stops and the message built so far is returned.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 8 is field 1 with the varint wire type.
                case 8: {
                    int value = input.readInt32();
                    switch (value) {
                        case WHITELIST:
                        case BLACKLIST:
                            this.type = value;
                            break;
                        default:
                            // continue moves on to the next tag of the outer loop, so an unknown
                            // value is consumed and dropped and type keeps what it held before.
                            continue;
                    }
                    break;
                }
                case 18: {
                    // Counts how many consecutive tag-18 records start here without consuming
                    // them, so the array is grown once for the whole run.
                    int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 18);
                    // Ids parsed earlier are kept, and the new ones are appended after them.
                    int i = this.appId == null ? 0 : this.appId.length;
                    java.lang.String[] newArray =
                            new java.lang.String[i + arrayLength];
                    if (i != 0) {
                        java.lang.System.arraycopy(this.appId, 0, newArray, 0, i);
                    }
                    // Reads all but the last string, consuming the tag that follows each one. The
                    // last read skips readTag so that the loop top reads the next tag. For
                    // example, 2 existing ids and a run of 3 give length 5: this loop fills slots
                    // 2 and 3, and the line below fills slot 4.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.appId = newArray;
                    break;
                }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException when the bytes are not a well-formed message.
     */
    public static AppList parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new AppList(), data);
    }

    /**
     * Parses from the stream's current position into a new instance; read and format errors
     * propagate as IOException.
     */
    public static AppList parseFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new AppList().mergeFrom(input);
    }
}
