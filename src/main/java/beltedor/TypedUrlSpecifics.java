/*
 * Holds a URL entry, with an optional url, title and hidden flag plus two repeated numeric lists,
 * and converts it to and from protocol buffer bytes via the nano runtime. mergeFrom accepts each
 * list in both the one-tag-per-value form and the packed form, appends to whatever the arrays
 * already hold, and keeps unknown tags in unknownFieldData. computeSerializedSize and writeTo
 * always use the packed form for the lists and leave out null scalars and empty lists, so a
 * message read in unpacked form is rewritten packed.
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

public final class TypedUrlSpecifics extends ExtendableMessageNano<TypedUrlSpecifics> {

    private static volatile TypedUrlSpecifics[] _emptyArray;

    public static TypedUrlSpecifics[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new TypedUrlSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    public TypedUrlSpecifics() {
        clear();
    }

    public TypedUrlSpecifics clear() {
        url = null;
        title = null;
        hidden = null;
        // The lists start as shared zero-length arrays rather than null, so merging and writing
        // treat "no values" and "empty list" alike.
        visits = WireFormatNano.EMPTY_LONG_ARRAY;
        visitTransitions = WireFormatNano.EMPTY_INT_ARRAY;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public TypedUrlSpecifics mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        // Tags 10 and 18 are fields 1 and 2 as strings, and 32 is field 4 as a varint. Each list
        // has two tags: 56 and 64 are fields 7 and 8 unpacked, and 58 and 66 are the same fields
        // packed.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    this.url = input.readString();
                    break;
                }
                case 18: {
                    this.title = input.readString();
                    break;
                }
                case 32: {
                    this.hidden = input.readBool();
                    break;
                }
                case 56: {
                    // getRepeatedFieldArrayLength counts the run of consecutive tag-56 entries
                    // starting at the current one and then rewinds, so the array grows once per
                    // run. For example, two stored visits and a run of three give a five-slot
                    // array with the new values at indexes 2 to 4.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 56);
                    int i = this.visits == null ? 0 : this.visits.length;
                    long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.visits, 0, newArray, 0, i);
                    }
                    // Between values the loop consumes the next tag, already known to be 56. The
                    // last value is read without it, so the outer readTag sees whatever follows
                    // the run.
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readInt64();
                        input.readTag();
                    }
                    newArray[i] = input.readInt64();
                    this.visits = newArray;
                    break;
                }
                case 58: {
                    // A packed payload is a byte length followed by back-to-back varints, with no
                    // per-value tags.
                    int length = input.readRawVarint32();
                    // The limit makes getBytesUntilLimit reach 0 at the payload's end. popLimit
                    // below restores the outer limit, so it must run after all values are read.
                    int limit = input.pushLimit(length);
                    // Count the packed varints first, then rewind and read them.
                    int i = 0;
                    int startPos = input.getPosition();
                    // The count cannot come from the byte length because varints differ in size:
                    // bytes 01 AC 02 hold two values, 1 and 300, so i becomes 2 before rewinding
                    // to startPos.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        i++;
                    }
                    input.rewindToPosition(startPos);
                    int j = this.visits == null ? 0 : this.visits.length;
                    long[] newArray = new long[j + i];
                    if (j != 0) {
                        System.arraycopy(this.visits, 0, newArray, 0, j);
                    }
                    for (; j < newArray.length; ++j) {
                        newArray[j] = input.readInt64();
                    }
                    this.visits = newArray;
                    input.popLimit(limit);
                    break;
                }
                case 64: {
                    // Uses the same run-based growth as field 7, for int32 values under tag 64.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 64);
                    int i = this.visitTransitions == null ? 0 : this.visitTransitions.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.visitTransitions, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readInt32();
                        input.readTag();
                    }
                    newArray[i] = input.readInt32();
                    this.visitTransitions = newArray;
                    break;
                }
                case 66: {
                    // Uses the same count, rewind and read scheme as the packed visits, reading
                    // int32 varints.
                    int length = input.readRawVarint32();
                    int limit = input.pushLimit(length);
                    // Count the packed varints first, then rewind and read them.
                    int i = 0;
                    int startPos = input.getPosition();
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        i++;
                    }
                    input.rewindToPosition(startPos);
                    int j = this.visitTransitions == null ? 0 : this.visitTransitions.length;
                    int[] newArray = new int[j + i];
                    if (j != 0) {
                        System.arraycopy(this.visitTransitions, 0, newArray, 0, j);
                    }
                    for (; j < newArray.length; ++j) {
                        newArray[j] = input.readInt32();
                    }
                    this.visitTransitions = newArray;
                    input.popLimit(limit);
                    break;
                }
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.url != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.url);
        }
        if (this.title != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
        }
        if (this.hidden != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.hidden);
        }
        {
            // Packed size is the sum of the varint sizes, plus one tag byte (58 and 66 are below
            // 128), plus the varint of the byte length. For example, visits {1, 300} give 3 data
            // bytes, so 3 + 1 + 1 = 5. An empty list adds nothing, matching writeTo, which skips
            // it.
            int dataSize = 0;
            if (this.visits != null && this.visits.length > 0) {
                for (int i = 0; i < this.visits.length; i++) {
                    dataSize += CodedOutputByteBufferNano
                            .computeInt64SizeNoTag(this.visits[i]);
                }
                size += dataSize;
                size += 1;
                size += CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
            }
        }
        {
            // The int32 list uses the same arithmetic; a negative value takes ten bytes.
            int dataSize = 0;
            if (this.visitTransitions != null && this.visitTransitions.length > 0) {
                for (int i = 0; i < this.visitTransitions.length; i++) {
                    dataSize += CodedOutputByteBufferNano
                            .computeInt32SizeNoTag(this.visitTransitions[i]);
                }
                size += dataSize;
                size += 1;
                size += CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
            }
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.url != null) {
            output.writeString(1, this.url);
        }
        if (this.title != null) {
            output.writeString(2, this.title);
        }
        if (this.hidden != null) {
            output.writeBool(4, this.hidden);
        }
        // writeTo recomputes dataSize because the length prefix must come before the values. It
        // must equal the figure from computeSerializedSize, since MessageNano.toByteArray
        // allocates exactly that many bytes.
        if (this.visits != null && this.visits.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.visits.length; i++) {
                dataSize += CodedOutputByteBufferNano
                        .computeInt64SizeNoTag(this.visits[i]);
            }
            // 58 is the raw tag of field 7 with the length-delimited wire type. It is written
            // directly because the values that follow go out untagged.
            output.writeRawVarint32(58);
            output.writeRawVarint32(dataSize);
            for (int i = 0; i < this.visits.length; i++) {
                output.writeInt64NoTag(this.visits[i]);
            }
        }
        if (this.visitTransitions != null && this.visitTransitions.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.visitTransitions.length; i++) {
                dataSize += CodedOutputByteBufferNano
                        .computeInt32SizeNoTag(this.visitTransitions[i]);
            }
            output.writeRawVarint32(66);
            output.writeRawVarint32(dataSize);
            for (int i = 0; i < this.visitTransitions.length; i++) {
                output.writeInt32NoTag(this.visitTransitions[i]);
            }
        }
        super.writeTo(output);
    }

    public String url;

    public String title;

    public Boolean hidden;

    public long[] visits;

    public int[] visitTransitions;

    public static TypedUrlSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new TypedUrlSpecifics(), data);
    }

    public static TypedUrlSpecifics parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new TypedUrlSpecifics().mergeFrom(input);
    }
}
