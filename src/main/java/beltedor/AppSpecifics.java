/*
 * Holds one app's settings as a protocol buffer message and converts it to and from the protobuf
 * wire format. Each field is a nullable object, and null means the field is absent. writeTo and
 * computeSerializedSize both skip null fields, and mergeFrom fills fields as it meets their tags.
 * The nested messages in fields 1 and 2 are handled by their own classes. Tags the switch does not
 * know are kept by the base class and written back after the known fields.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class AppSpecifics extends
        ExtendableMessageNano<AppSpecifics> {

    private static volatile AppSpecifics[] _emptyArray;
    /**
     * Returns one shared zero-length array, created on the first call with double-checked locking;
     * the volatile field makes the finished array visible to other threads.
     */
    public static AppSpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AppSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    // enum LaunchType
    /**
     * <pre>
     * What style the launched app should have.
     * </pre>
     */
    public static final int PINNED = 0;
    public static final int REGULAR = 1;
    public static final int FULLSCREEN = 2;
    /**
     * mergeFrom keeps a launch_type only when it equals one of these four values, 0 to 3.
     */
    public static final int WINDOW = 3;

    // optional .beltedor.ExtensionSpecifics extension = 1;
    public ExtensionSpecifics extension;

    // optional .beltedor.AppNotificationSettings notification_settings = 2;
    public AppNotificationSettings notificationSettings;

    /**
     * <pre>
     * Used for determining the positions of apps in the app launcher.
     * </pre>
     *
     * <code>optional string app_launch_ordinal = 3;</code>
     */
    public String appLaunchOrdinal;

    /**
     * <pre>
     * Used for determining the page of the app launcher that this app should
     * be on.
     * </pre>
     *
     * <code>optional string page_ordinal = 4;</code>
     */
    public String pageOrdinal;

    /**
     * <pre>
     * When an app is launched, the app can open in a regular tab, pinned
     * tab, or a new window.  This enum specifies the style the app should be
     * launched into.
     * </pre>
     *
     * <code>optional .beltedor.AppSpecifics.LaunchType launch_type = 5;</code>
     */
    public Integer launchType;

    /**
     * <pre>
     * The URL of the web app this AppSpecifics describes if this is a
     * Bookmark App.
     * </pre>
     *
     * <code>optional string bookmark_app_url = 6;</code>
     */
    public String bookmarkAppUrl;

    /**
     * <pre>
     * The description of the web app this AppSpecifics describes.
     * </pre>
     *
     * <code>optional string bookmark_app_description = 7;</code>
     */
    public String bookmarkAppDescription;

    /**
     * Starts from the same all-absent state that clear produces.
     */
    public AppSpecifics() {
        clear();
    }

    public AppSpecifics clear() {
        extension = null;
        notificationSettings = null;
        appLaunchOrdinal = null;
        pageOrdinal = null;
        launchType = null;
        bookmarkAppUrl = null;
        bookmarkAppDescription = null;
        // Dropping unknownFieldData discards fields kept from earlier parsing, and a cachedSize of
        // -1 marks the serialized size as not yet computed.
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Fields are written in field-number order, each only when non-null, so an unset field
        // adds no bytes.
        if (this.extension != null) {
            output.writeMessage(1, this.extension);
        }
        if (this.notificationSettings != null) {
            output.writeMessage(2, this.notificationSettings);
        }
        if (this.appLaunchOrdinal != null) {
            output.writeString(3, this.appLaunchOrdinal);
        }
        if (this.pageOrdinal != null) {
            output.writeString(4, this.pageOrdinal);
        }
        if (this.launchType != null) {
            output.writeInt32(5, this.launchType);
        }
        if (this.bookmarkAppUrl != null) {
            output.writeString(6, this.bookmarkAppUrl);
        }
        if (this.bookmarkAppDescription != null) {
            output.writeString(7, this.bookmarkAppDescription);
        }
        // Unknown fields and extensions kept by the base class go out after all the known fields.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Must test the same null conditions as writeTo, field by field, because this total is
        // used as the message's length and a mismatch would give a wrong size.
        int size = super.computeSerializedSize();
        if (this.extension != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.extension);
        }
        if (this.notificationSettings != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.notificationSettings);
        }
        if (this.appLaunchOrdinal != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.appLaunchOrdinal);
        }
        if (this.pageOrdinal != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.pageOrdinal);
        }
        if (this.launchType != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.launchType);
        }
        if (this.bookmarkAppUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.bookmarkAppUrl);
        }
        if (this.bookmarkAppDescription != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.bookmarkAppDescription);
        }
        return size;
    }

    @Override
    public AppSpecifics mergeFrom(
            CodedInputByteBufferNano input)
            throws java.io.IOException {
        // Reads tags until the input ends. A tag is the field number shifted left by three plus
        // the wire type, so 10 is field 1 length-delimited and 40 is field 5 varint.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // A tag of 0 means there is no more input, so the message is returned as parsed so
                // far.
                case 0:
                    return this;
                default: {
                    // Unrecognised tags are handed to the base class; a false result stops parsing
                    // here.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // A repeated occurrence merges into the existing nested message rather than
                    // replacing it, while the string fields below simply take the last value read.
                    if (this.extension == null) {
                        this.extension = new ExtensionSpecifics();
                    }
                    input.readMessage(this.extension);
                    break;
                }
                case 18: {
                    if (this.notificationSettings == null) {
                        this.notificationSettings = new AppNotificationSettings();
                    }
                    input.readMessage(this.notificationSettings);
                    break;
                }
                case 26: {
                    this.appLaunchOrdinal = input.readString();
                    break;
                }
                case 34: {
                    this.pageOrdinal = input.readString();
                    break;
                }
                case 40: {
                    int value = input.readInt32();
                    // A value outside 0 to 3 is read and dropped, so launchType keeps whatever it
                    // held before; for example, a 7 leaves a null launchType null.
                    switch (value) {
                        case PINNED:
                        case REGULAR:
                        case FULLSCREEN:
                        case WINDOW:
                            this.launchType = value;
                            break;
                    }
                    break;
                }
                case 50: {
                    this.bookmarkAppUrl = input.readString();
                    break;
                }
                case 58: {
                    this.bookmarkAppDescription = input.readString();
                    break;
                }
            }
        }
    }

    public static AppSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses a whole byte array into a fresh message; malformed bytes raise
        // InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new AppSpecifics(), data);
    }

    public static AppSpecifics parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        // Reads from the stream's current position until tag 0 or until storeUnknownField reports
        // a stop.
        return new AppSpecifics().mergeFrom(input);
    }
}
