/*
 * Represents a message with one optional string, url, as field 1, and converts it to and from the
 * protobuf wire format; a null url is absent and adds no bytes.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ArticlePage extends
        ExtendableMessageNano<ArticlePage> {

    private static volatile ArticlePage[] _emptyArray;
    /**
     * Shared zero-length array, built once under the library's lazy-init lock and used as the
     * empty default for repeated fields of this type.
     */
    public static ArticlePage[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ArticlePage[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional string url = 1;
    public String url;

    public ArticlePage() {
        clear();
    }

    /**
     * Resets url, discards retained unknown fields and marks the cached size stale with -1.
     */
    public ArticlePage clear() {
        url = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.url != null) {
            output.writeString(1, this.url);
        }
        // Unknown fields kept from parsing are written after url.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Mirrors the null check in writeTo, so the computed size matches the bytes written.
        if (this.url != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.url);
        }
        return size;
    }

    @Override
    public ArticlePage mergeFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Tags other than 10 go to the base class, and a false result ends parsing.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 is field 1 with the length-delimited wire type; a later occurrence
                // overwrites an earlier url.
                case 10: {
                    this.url = input.readString();
                    break;
                }
            }
        }
    }

    public static ArticlePage parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ArticlePage(), data);
    }

    public static ArticlePage parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new ArticlePage().mergeFrom(input);
    }
}
