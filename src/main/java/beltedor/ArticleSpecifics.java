/*
 * Describes an article as an entry id, a title and a list of ArticlePage messages, and converts it
 * to and from the protobuf wire format. The two strings follow the rule that null means absent.
 * clear never leaves pages null: it starts as the shared empty array from ArticlePage. When
 * parsing, each run of consecutive pages entries is collected in one step and appended to any
 * pages already present, so merging two inputs concatenates their page lists.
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

public final class ArticleSpecifics extends
        ExtendableMessageNano<ArticleSpecifics> {

    private static volatile ArticleSpecifics[] _emptyArray;
    public static ArticleSpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ArticleSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional string entry_id = 1;
    public String entryId;

    // optional string title = 2;
    public String title;

    // repeated .beltedor.ArticlePage pages = 3;
    public ArticlePage[] pages;

    public ArticleSpecifics() {
        clear();
    }

    public ArticleSpecifics clear() {
        entryId = null;
        title = null;
        // Uses the shared zero-length array, so a cleared message holds an empty list rather than
        // null.
        pages = ArticlePage.emptyArray();
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.entryId != null) {
            output.writeString(1, this.entryId);
        }
        if (this.title != null) {
            output.writeString(2, this.title);
        }
        // Each page is written as its own field 3 entry, in array order; null slots are skipped
        // rather than written.
        if (this.pages != null && this.pages.length > 0) {
            for (int i = 0; i < this.pages.length; i++) {
                ArticlePage element = this.pages[i];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.entryId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.entryId);
        }
        if (this.title != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
        }
        // Skips null slots exactly as writeTo does, so the size matches the output.
        if (this.pages != null && this.pages.length > 0) {
            for (int i = 0; i < this.pages.length; i++) {
                ArticlePage element = this.pages[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
        }
        return size;
    }

    @Override
    public ArticleSpecifics mergeFrom(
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
                    this.entryId = input.readString();
                    break;
                }
                case 18: {
                    this.title = input.readString();
                    break;
                }
                case 26: {
                    // Counts how many field 3 entries follow back to back from here, without
                    // consuming them; for example, three consecutive pages give 3.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    // New pages are appended after existing ones: with 2 pages held and 3
                    // arriving, newArray has length 5, slots 0 and 1 are copied, and parsing fills
                    // slots 2 to 4.
                    int i = this.pages == null ? 0 : this.pages.length;
                    ArticlePage[] newArray = new ArticlePage[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.pages, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new ArticlePage();
                        input.readMessage(newArray[i]);
                        // Consumes the tag of the next page in the run, which the count showed is
                        // another 26.
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new ArticlePage();
                    // Because no tag is consumed after this final page, the outer loop's readTag
                    // reads the tag that follows the run.
                    input.readMessage(newArray[i]);
                    this.pages = newArray;
                    break;
                }
            }
        }
    }

    public static ArticleSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses a complete byte array into a new message.
        return MessageNano.mergeFrom(new ArticleSpecifics(), data);
    }

    public static ArticleSpecifics parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new ArticleSpecifics().mergeFrom(input);
    }
}
