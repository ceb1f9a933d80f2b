/*
 * Groups a favicon URL (field 1, string) with up to four image variants, each a nested FaviconData
 * message in fields 2 to 5. Writing and sizing embed each present image as a length-prefixed
 * submessage and skip null slots. Reading creates a FaviconData only when its tag first appears.
 * Later occurrences of that tag merge into the same instance, so the slots that never appear in
 * the input stay null. The parseFrom methods start from a new instance and run mergeFrom.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class FaviconImageSpecifics extends ExtendableMessageNano<FaviconImageSpecifics> {
    private static volatile FaviconImageSpecifics[] _emptyArray;
    public FaviconData faviconTouch64;
    public FaviconData faviconTouchPrecomposed64;
    public String faviconUrl;
    public FaviconData faviconWeb;
    public FaviconData faviconWeb32;

    /**
     * Gives every caller the same zero-length array, created once under the library's lazy-init
     * lock.
     */
    public static FaviconImageSpecifics[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new FaviconImageSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    public FaviconImageSpecifics() {
        this.faviconUrl = null;
        this.faviconWeb = null;
        this.faviconWeb32 = null;
        this.faviconTouch64 = null;
        this.faviconTouchPrecomposed64 = null;
        this.unknownFieldData = null;
        // -1 forces the size to be computed on first request.
        this.cachedSize = -1;
    }

    public FaviconImageSpecifics clear() {
        this.faviconUrl = null;
        this.faviconWeb = null;
        this.faviconWeb32 = null;
        this.faviconTouch64 = null;
        this.faviconTouchPrecomposed64 = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.faviconUrl != null) {
            output.writeString(1, this.faviconUrl);
        }
        if (this.faviconWeb != null) {
            // writeMessage emits the tag, then the nested message's byte length, then its fields,
            // which is the same layout that computeMessageSize counts.
            output.writeMessage(2, this.faviconWeb);
        }
        if (this.faviconWeb32 != null) {
            output.writeMessage(3, this.faviconWeb32);
        }
        if (this.faviconTouch64 != null) {
            output.writeMessage(4, this.faviconTouch64);
        }
        if (this.faviconTouchPrecomposed64 != null) {
            output.writeMessage(5, this.faviconTouchPrecomposed64);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.faviconUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.faviconUrl);
        }
        if (this.faviconWeb != null) {
            // For example, a FaviconData holding only width 16 serializes to 2 bytes. Embedding it
            // here adds 1 tag byte, 1 length byte and those 2, for 4.
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.faviconWeb);
        }
        if (this.faviconWeb32 != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.faviconWeb32);
        }
        if (this.faviconTouch64 != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.faviconTouch64);
        }
        if (this.faviconTouchPrecomposed64 != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(5, this.faviconTouchPrecomposed64);
        }
        return size;
    }

    public FaviconImageSpecifics mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 10 is the URL string. Tags 18, 26, 34 and 42 are fields 2 to 5, each
            // length-delimited.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                this.faviconUrl = input.readString();
            } else if (tag == 18) {
                // An existing instance is kept rather than replaced, so a repeated field 2 merges
                // into it. A later occurrence overrides only the sub-fields it carries.
                if (this.faviconWeb == null) {
                    this.faviconWeb = new FaviconData();
                }
                // readMessage limits reading to the declared length and runs the nested mergeFrom
                // inside that limit.
                input.readMessage(this.faviconWeb);
            } else if (tag == 26) {
                if (this.faviconWeb32 == null) {
                    this.faviconWeb32 = new FaviconData();
                }
                input.readMessage(this.faviconWeb32);
            } else if (tag == 34) {
                if (this.faviconTouch64 == null) {
                    this.faviconTouch64 = new FaviconData();
                }
                input.readMessage(this.faviconTouch64);
            } else if (tag == 42) {
                if (this.faviconTouchPrecomposed64 == null) {
                    this.faviconTouchPrecomposed64 = new FaviconData();
                }
                input.readMessage(this.faviconTouchPrecomposed64);
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static FaviconImageSpecifics parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Throws InvalidProtocolBufferNanoException when the bytes are malformed.
        return MessageNano.mergeFrom(new FaviconImageSpecifics(), data);
    }

    public static FaviconImageSpecifics parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new FaviconImageSpecifics().mergeFrom(input);
    }
}
