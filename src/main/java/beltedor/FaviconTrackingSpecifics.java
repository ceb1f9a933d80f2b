/*
 * Records tracking data for one favicon URL: the URL (field 1, string), a last-visit time in
 * milliseconds (field 3, int64) and a bookmarked flag (field 4, bool). Field number 2 is neither
 * written nor read by the known-field code. A field 2 in incoming bytes therefore goes through
 * storeUnknownField and is re-emitted by super.writeTo. Null fields are omitted, and writing and
 * sizing follow the same field order.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class FaviconTrackingSpecifics extends ExtendableMessageNano<FaviconTrackingSpecifics> {
    private static volatile FaviconTrackingSpecifics[] _emptyArray;
    public String faviconUrl;
    public Boolean isBookmarked;
    /**
     * Null means the time is absent, while 0 is a set value that is still written.
     */
    public Long lastVisitTimeMs;

    public static FaviconTrackingSpecifics[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new FaviconTrackingSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    public FaviconTrackingSpecifics() {
        this.faviconUrl = null;
        this.lastVisitTimeMs = null;
        this.isBookmarked = null;
        this.unknownFieldData = null;
        // -1 marks the cached size as not computed.
        this.cachedSize = -1;
    }

    public FaviconTrackingSpecifics clear() {
        this.faviconUrl = null;
        this.lastVisitTimeMs = null;
        this.isBookmarked = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.faviconUrl != null) {
            output.writeString(1, this.faviconUrl);
        }
        if (this.lastVisitTimeMs != null) {
            // int64 is written as a plain varint. A value of 1000 takes 2 bytes plus the tag, for
            // 3, while any negative value takes 10 bytes.
            output.writeInt64(3, this.lastVisitTimeMs.longValue());
        }
        if (this.isBookmarked != null) {
            output.writeBool(4, this.isBookmarked.booleanValue());
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.faviconUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.faviconUrl);
        }
        if (this.lastVisitTimeMs != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.lastVisitTimeMs.longValue());
        }
        if (this.isBookmarked != null) {
            return size + CodedOutputByteBufferNano.computeBoolSize(4, this.isBookmarked.booleanValue());
        }
        return size;
    }

    public FaviconTrackingSpecifics mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 10 is field 1 length-delimited. Tags 24 and 32 are fields 3 and 4 as varints. A
            // tag of 0 means end of input.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                this.faviconUrl = input.readString();
            } else if (tag == 24) {
                this.lastVisitTimeMs = Long.valueOf(input.readInt64());
            } else if (tag == 32) {
                this.isBookmarked = Boolean.valueOf(input.readBool());
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static FaviconTrackingSpecifics parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Throws InvalidProtocolBufferNanoException on malformed input rather than returning a
        // partly filled instance.
        return MessageNano.mergeFrom(new FaviconTrackingSpecifics(), data);
    }

    public static FaviconTrackingSpecifics parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new FaviconTrackingSpecifics().mergeFrom(input);
    }
}
