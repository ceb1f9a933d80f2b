package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Bookmark or bookmark folder payload: address, icon bytes and title. A null field is absent.
 */
public final class BookmarkSpecifics extends
        ExtendableMessageNano<BookmarkSpecifics> {

    // optional string url = 1;
    public String url;

    // optional bytes favicon = 2;
    public byte[] favicon;

    // optional string title = 3;
    public String title;

    public BookmarkSpecifics() {
        clear();
    }

    public BookmarkSpecifics clear() {
        url = null;
        favicon = null;
        title = null;
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        return this;
    }

    /**
     * Writes the present fields in ascending field number, then the kept unknown fields. Every
     * branch here has its twin in computeSerializedSize.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.url != null) {
            output.writeString(1, this.url);
        }
        if (this.favicon != null) {
            output.writeBytes(2, this.favicon);
        }
        if (this.title != null) {
            output.writeString(3, this.title);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.url != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.url);
        }
        if (this.favicon != null) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.favicon);
        }
        if (this.title != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.title);
        }
        return size;
    }

    @Override
    public BookmarkSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of input.
                case 0:
                    return this;
                // Unrecognized tags are stored so writeTo can emit them again. False means an
                // end-group tag, which ends this message.
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.url = input.readString();
                    break;
                }
                case 18: {
                    this.favicon = input.readBytes();
                    break;
                }
                case 26: {
                    this.title = input.readString();
                    break;
                }
            }
        }
    }

    public static BookmarkSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new BookmarkSpecifics(), data);
    }
}
