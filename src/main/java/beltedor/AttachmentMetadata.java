/*
 * Holds a list of AttachmentMetadataRecord messages as repeated field 1 and converts it to and
 * from the protobuf wire format. The list starts as the records' shared empty array. Writing emits
 * one field entry per non-null record. Parsing appends each run of consecutive field 1 entries to
 * the records already held.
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

public final class AttachmentMetadata extends
        ExtendableMessageNano<AttachmentMetadata> {

    private static volatile AttachmentMetadata[] _emptyArray;
    public static AttachmentMetadata[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AttachmentMetadata[0];
                }
            }
        }
        return _emptyArray;
    }

    // repeated .beltedor.AttachmentMetadataRecord record = 1;
    public AttachmentMetadataRecord[] record;

    public AttachmentMetadata() {
        clear();
    }

    public AttachmentMetadata clear() {
        // An empty list is represented by the shared zero-length array, not by null.
        record = AttachmentMetadataRecord.emptyArray();
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Records go out in array order, each as its own length-delimited field 1 entry; null
        // slots produce nothing.
        if (this.record != null && this.record.length > 0) {
            for (int i = 0; i < this.record.length; i++) {
                AttachmentMetadataRecord element = this.record[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Sums the per-record sizes with the same null skipping as writeTo.
        if (this.record != null && this.record.length > 0) {
            for (int i = 0; i < this.record.length; i++) {
                AttachmentMetadataRecord element = this.record[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        return size;
    }

    @Override
    public AttachmentMetadata mergeFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // Looks ahead to count the back-to-back field 1 entries, leaving the input
                    // where it was.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i = this.record == null ? 0 : this.record.length;
                    // Grows by exactly that count: with 1 record held and 2 arriving, the new
                    // array has 3 slots, with slot 0 copied and slots 1 and 2 parsed.
                    AttachmentMetadataRecord[] newArray = new AttachmentMetadataRecord[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.record, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new AttachmentMetadataRecord();
                        input.readMessage(newArray[i]);
                        // Consumes the tag that introduces the next record of this run.
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new AttachmentMetadataRecord();
                    // No tag is read after the final record, so the outer loop's next readTag sees
                    // the tag following the run.
                    input.readMessage(newArray[i]);
                    this.record = newArray;
                    break;
                }
            }
        }
    }

    public static AttachmentMetadata parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses a complete byte array into a fresh message, throwing
        // InvalidProtocolBufferNanoException on malformed data.
        return MessageNano.mergeFrom(new AttachmentMetadata(), data);
    }

    public static AttachmentMetadata parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new AttachmentMetadata().mergeFrom(input);
    }
}
