/*
 * Carries one optional boolean, hierarchyConflictDetected, as a protobuf nano message: writeTo
 * emits it as field 1 only when it is non-null, computeSerializedSize counts the same bytes, and
 * mergeFrom reads it from tag 8 and stores other tags as unknown field data for rewriting.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ClientStatus extends ExtendableMessageNano<ClientStatus> {
    private static volatile ClientStatus[] _emptyArray;
    /**
     * Null means absent, which is distinct from false; any non-null value is serialized, so an
     * explicit false still goes on the wire.
     */
    public Boolean hierarchyConflictDetected;

    /**
     * @return a synchronized lazily initialized singleton array
     */
    public static ClientStatus[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ClientStatus[0];
                }
            }
        }
        return _emptyArray;
    }

    public ClientStatus() {
        clear();
    }

    public ClientStatus clear() {
        hierarchyConflictDetected = null;
        unknownFieldData = null;
        // Clearing also drops unknown fields and forces the cached size to be recomputed.
        cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.hierarchyConflictDetected != null) {
            output.writeBool(1, this.hierarchyConflictDetected);
        }
        // Lets the base class append preserved unknown fields and extensions after field 1.
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.hierarchyConflictDetected != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.hierarchyConflictDetected);
        }
        return size;
    }

    public ClientStatus mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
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
                case 8: {
                    // Tag 8 is field 1 with the varint wire type; a repeated occurrence overwrites
                    // the earlier value.
                    this.hierarchyConflictDetected = input.readBool();
                    break;
                }
            }
        }
    }

    public static ClientStatus parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Parses the whole array into a new instance; malformed bytes raise
        // InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new ClientStatus(), data);
    }

    public static ClientStatus parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new ClientStatus().mergeFrom(input);
    }
}
