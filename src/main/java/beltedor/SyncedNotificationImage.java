/*
 * Represents an image reference as a protobuf nano message: a URL and alt text as strings, plus a
 * preferred width and height as boxed integers where null means the field is absent. writeTo and
 * computeSerializedSize test the same fields in the same order, fields 1 to 4 and then the
 * superclass's unknown and extension data, so the computed size matches the bytes written.
 * mergeFrom dispatches on each tag and replaces a field when it repeats in the input. The static
 * parseFrom methods wrap mergeFrom for byte arrays and streams.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class SyncedNotificationImage extends ExtendableMessageNano<SyncedNotificationImage> {

    private static volatile SyncedNotificationImage[] _emptyArray;
    public String altText;
    /**
     * Integer rather than int, so an unset dimension (null) is told apart from an explicit 0 and
     * is skipped on write.
     */
    public Integer preferredHeight;
    public Integer preferredWidth;
    public String url;

    public static SyncedNotificationImage[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SyncedNotificationImage[0];
                }
            }
        }
        return _emptyArray;
    }

    public SyncedNotificationImage() {
        clear();
    }

    public SyncedNotificationImage clear() {
        url = null;
        altText = null;
        preferredWidth = null;
        preferredHeight = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.url != null) {
            output.writeString(1, this.url);
        }
        if (this.altText != null) {
            output.writeString(2, this.altText);
        }
        if (this.preferredWidth != null) {
            // Written as an int32 varint; a negative value takes ten bytes on the wire, and
            // computeInt32Size counts the same length.
            output.writeInt32(3, this.preferredWidth.intValue());
        }
        if (this.preferredHeight != null) {
            output.writeInt32(4, this.preferredHeight.intValue());
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.url != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.url);
        }
        if (this.altText != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.altText);
        }
        if (this.preferredWidth != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.preferredWidth.intValue());
        }
        if (this.preferredHeight != null) {
            // Returning early here gives the same result as adding and then returning, because
            // height is the last field summed.
            return size + CodedOutputByteBufferNano.computeInt32Size(4, this.preferredHeight.intValue());
        }
        return size;
    }

    @Override
    public SyncedNotificationImage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // 10 and 18 are the length-delimited string fields 1 and 2; 24 and 32 are fields 3 and
            // 4 with the varint wire type (3<<3|0 and 4<<3|0).
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                this.url = input.readString();
            } else if (tag == 18) {
                this.altText = input.readString();
            } else if (tag == 24) {
                this.preferredWidth = Integer.valueOf(input.readInt32());
            } else if (tag != 32) {
                if (!storeUnknownField(input, tag)) {
                    break;
                }
            } else {
                this.preferredHeight = Integer.valueOf(input.readInt32());
            }
        }
        return this;
    }

    public static SyncedNotificationImage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (SyncedNotificationImage) MessageNano.mergeFrom(new SyncedNotificationImage(), data);
    }

    public static SyncedNotificationImage parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new SyncedNotificationImage().mergeFrom(input);
    }
}
