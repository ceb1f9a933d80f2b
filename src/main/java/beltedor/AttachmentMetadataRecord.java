/*
 * Pairs an optional AttachmentIdProto with an optional is_on_server flag as protobuf fields 1 and
 * 2, and converts them to and from the wire format. Both fields are nullable objects, so an unset
 * flag is kept apart from false, and each is written only when non-null.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class AttachmentMetadataRecord extends
        ExtendableMessageNano<AttachmentMetadataRecord> {

    private static volatile AttachmentMetadataRecord[] _emptyArray;
    public static AttachmentMetadataRecord[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AttachmentMetadataRecord[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional .beltedor.AttachmentIdProto id = 1;
    public AttachmentIdProto id;

    // optional bool is_on_server = 2;
    public Boolean isOnServer;

    /**
     * Starts with both fields absent by way of clear.
     */
    public AttachmentMetadataRecord() {
        clear();
    }

    public AttachmentMetadataRecord clear() {
        id = null;
        // Set to null, not false, so a cleared record writes no field 2 at all.
        isOnServer = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.id != null) {
            output.writeMessage(1, this.id);
        }
        if (this.isOnServer != null) {
            // Field 2 is encoded as a varint holding 1 or 0.
            output.writeBool(2, this.isOnServer);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each check matches writeTo, so the size equals the written length.
        if (this.id != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.id);
        }
        if (this.isOnServer != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.isOnServer);
        }
        return size;
    }

    @Override
    public AttachmentMetadataRecord mergeFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown tags are kept by the base class; a false result stops parsing.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // A repeated field 1 merges into the existing id instead of replacing it.
                    if (this.id == null) {
                        this.id = new AttachmentIdProto();
                    }
                    input.readMessage(this.id);
                    break;
                }
                // Tag 16 is field 2 with the varint wire type; the last value read wins.
                case 16: {
                    this.isOnServer = input.readBool();
                    break;
                }
            }
        }
    }

    public static AttachmentMetadataRecord parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Builds a new record from a full byte array.
        return MessageNano.mergeFrom(new AttachmentMetadataRecord(), data);
    }

    public static AttachmentMetadataRecord parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        // Parses from the stream's current position into a new record.
        return new AttachmentMetadataRecord().mergeFrom(input);
    }
}
