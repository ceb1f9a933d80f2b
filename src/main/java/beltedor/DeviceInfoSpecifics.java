/*
 * Holds one device record as a nano protobuf message. mergeFrom reads tagged fields into nullable
 * boxed fields, computeSerializedSize and writeTo turn the non-null ones back into bytes, and
 * clear resets everything to absent. The field numbers in writeTo and computeSerializedSize and
 * the case labels of mergeFrom must stay in step. If they drift, the bytes written are read back
 * under another field or into the unknown fields. Unknown fields are kept by the base class and
 * written after the known ones.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Describes one syncing device: its cache guid, name, type and client version. A null field is
 * absent.
 */
public final class DeviceInfoSpecifics extends
        ExtendableMessageNano<DeviceInfoSpecifics> {

    // optional string cache_guid = 1;
    public String cacheGuid;

    // optional string client_name = 2;
    public String clientName;

    // optional int32 device_type = 3;
    public Integer deviceType;

    // optional string sync_user_agent = 4;
    public String syncUserAgent;

    // optional string chrome_version = 5;
    public String chromeVersion;

    // optional int64 backup_timestamp = 6;
    public Long backupTimestamp;

    // optional string signin_scoped_device_id = 7;
    public String signinScopedDeviceId;

    /**
     * Starting from clear() leaves every field null and the size uncached.
     */
    public DeviceInfoSpecifics() {
        clear();
    }

    /**
     * Resets the message for reuse and returns it, so calls can be chained.
     */
    public DeviceInfoSpecifics clear() {
        cacheGuid = null;
        clientName = null;
        deviceType = null;
        syncUserAgent = null;
        chromeVersion = null;
        backupTimestamp = null;
        signinScopedDeviceId = null;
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
        if (this.cacheGuid != null) {
            output.writeString(1, this.cacheGuid);
        }
        if (this.clientName != null) {
            output.writeString(2, this.clientName);
        }
        if (this.deviceType != null) {
            // deviceType is unboxed here; the null check above keeps a null Integer from throwing
            // on unboxing.
            output.writeInt32(3, this.deviceType);
        }
        if (this.syncUserAgent != null) {
            output.writeString(4, this.syncUserAgent);
        }
        if (this.chromeVersion != null) {
            output.writeString(5, this.chromeVersion);
        }
        if (this.backupTimestamp != null) {
            output.writeInt64(6, this.backupTimestamp);
        }
        if (this.signinScopedDeviceId != null) {
            output.writeString(7, this.signinScopedDeviceId);
        }
        // Unknown fields go last, after every known field.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the kept unknown fields and adds one term per present field. For
        // cacheGuid "ab", one tag byte, one length byte and two bytes of text give 4.
        int size = super.computeSerializedSize();
        if (this.cacheGuid != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.cacheGuid);
        }
        if (this.clientName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.clientName);
        }
        if (this.deviceType != null) {
            // A device type from 1 to 7 costs 2 bytes: the tag byte 24 and a one-byte varint.
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.deviceType);
        }
        if (this.syncUserAgent != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.syncUserAgent);
        }
        if (this.chromeVersion != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.chromeVersion);
        }
        if (this.backupTimestamp != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, this.backupTimestamp);
        }
        if (this.signinScopedDeviceId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.signinScopedDeviceId);
        }
        return size;
    }

    @Override
    public DeviceInfoSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // A tag is the field number shifted left by three, ORed with the wire type. So 10 is
            // field 1 length-delimited (1*8+2), 24 is field 3 varint (3*8+0), and 48 is field 6
            // varint (6*8+0).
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
                    // When a field number appears more than once, the last value read wins, since
                    // each case simply overwrites its field.
                    this.cacheGuid = input.readString();
                    break;
                }
                case 18: {
                    this.clientName = input.readString();
                    break;
                }
                case 24: {
                    // An out-of-range value is not stored as an unknown field either. It is lost
                    // on write-back, and deviceType keeps whatever it held before, null on a fresh
                    // message.
                    int value = input.readInt32();
                    // Only the device types 1 to 7 are kept; any other value is dropped.
                    switch (value) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            this.deviceType = value;
                            break;
                    }
                    break;
                }
                case 34: {
                    this.syncUserAgent = input.readString();
                    break;
                }
                case 42: {
                    this.chromeVersion = input.readString();
                    break;
                }
                case 48: {
                    // The value arrives as a varint; a negative timestamp takes 10 bytes on the
                    // wire.
                    this.backupTimestamp = input.readInt64();
                    break;
                }
                case 58: {
                    this.signinScopedDeviceId = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Parses a whole byte array into a fresh message; malformed input throws
     * InvalidProtocolBufferNanoException.
     */
    public static DeviceInfoSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeviceInfoSpecifics(), data);
    }
}
