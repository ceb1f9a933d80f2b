/*
 * Holds one optional boolean flag as field 1 and converts it to and from protobuf nano wire bytes.
 * A null `enabled` means unset: it writes nothing and adds no size, while any parsed value, true
 * or false, becomes non-null. `parseFrom` clears a new instance, then `mergeFrom` reads tags until
 * input ends.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class AutofillCullingFlags extends ExtendableMessageNano<AutofillCullingFlags> {

    /**
     * Shared zero-length array built lazily under the library-wide lock; volatile for
     * double-checked publication.
     */
    private static volatile beltedor.AutofillCullingFlags[] _emptyArray;
    public Boolean enabled;

    public static beltedor.AutofillCullingFlags[] emptyArray() {

        if (beltedor.AutofillCullingFlags._emptyArray == null) {

            synchronized (InternalNano.LAZY_INIT_LOCK) {

                // Re-checked inside the lock so that only one array is ever stored.
                if (beltedor.AutofillCullingFlags._emptyArray == null) {
                    beltedor.AutofillCullingFlags._emptyArray = new beltedor.AutofillCullingFlags[0];
                }
            }

        }

        return beltedor.AutofillCullingFlags._emptyArray;

    }

    public AutofillCullingFlags() {
        this.clear();
    }

    public beltedor.AutofillCullingFlags clear() {

        this.enabled = null;
        this.unknownFieldData = null;
        // -1 marks the cached size as stale after a reset.
        this.cachedSize = -1;

        return this;

    }

    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {

        if (this.enabled != null) {
            // The Boolean is unboxed here, which the null check above makes possible.
            output.writeBool(1, this.enabled);
        }

        super.writeTo(output);

    }

    protected int computeSerializedSize() {

        int size = super.computeSerializedSize();

        if (this.enabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.enabled);
        }

        return size;

    }

    public beltedor.AutofillCullingFlags mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {

        while (true) {

            int tag = input.readTag();

            switch (tag) {

                // A zero tag signals end of input.
                case 0: {
                    return this;
                }

                // 8 is field 1 shifted left three bits with wire type 0 (varint); if the field
                // appears twice, the later value wins.
                case 8: {
                    this.enabled = input.readBool();

                    break;

                }

                default: {

                    // Other tags are saved as unknown fields; parsing stops if the library reports
                    // it could not keep one.
                    if (!this.storeUnknownField(input, tag)) {
                        return this;
                    }

                }

            }

        }

    }

    public static beltedor.AutofillCullingFlags parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new beltedor.AutofillCullingFlags(), data);
    }

    public static beltedor.AutofillCullingFlags parseFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        return new beltedor.AutofillCullingFlags().mergeFrom(input);
    }
}
