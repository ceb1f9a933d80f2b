/*
 * Wraps a single optional nested message, extensionSetting, as field 1 of a nano protocol buffer
 * message. writeTo and computeSerializedSize include the nested message, with a tag and length
 * prefix, only when it is non-null, and the unknown fields kept by the superclass follow it.
 * mergeFrom reads tags until end of input and merges each field-1 record into the nested object.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;

public final class AppSettingSpecifics extends
        ExtendableMessageNano<AppSettingSpecifics> {

    /**
     * Null means absent; parsing creates the object on first sight of field 1.
     */
    public ExtensionSettingSpecifics extensionSetting;

    /**
     * Shared zero-length array; volatile so the unlocked check in emptyArray sees a fully built
     * array.
     */
    private static volatile AppSettingSpecifics[] _emptyArray;

    public static AppSettingSpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // The second check under the lock prevents a second array being created by a
                // racing thread.
                if (_emptyArray == null) {
                    _emptyArray = new AppSettingSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }
    public AppSettingSpecifics() {
        clear();
    }

    /**
     * Drops the nested reference instead of clearing the nested object, so the next parse creates
     * a fresh one.
     */
    public AppSettingSpecifics clear() {
        extensionSetting = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (this.extensionSetting != null) {
            // writeMessage writes the tag, then the nested message's size as a varint, then its
            // bytes.
            output.writeMessage(1, this.extensionSetting);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.extensionSetting != null) {
            // Covers the tag, the length prefix and the nested message's own serialized size.
            size += CodedOutputByteBufferNano
                    .computeMessageSize(1, this.extensionSetting);
        }
        return size;
    }

    @Override
    public AppSettingSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // A false return from the superclass ends parsing with what has been read so
                    // far.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // Reuses an existing nested object, so two field-1 records in one input are
                    // merged into one message rather than the second replacing the first.
                    if (this.extensionSetting == null) {
                        this.extensionSetting = new ExtensionSettingSpecifics();
                    }
                    input.readMessage(this.extensionSetting);
                    break;
                }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed bytes.
     */
    public static AppSettingSpecifics parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new AppSettingSpecifics(), data);
    }

    public static AppSettingSpecifics parseFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new AppSettingSpecifics().mergeFrom(input);
    }
}
