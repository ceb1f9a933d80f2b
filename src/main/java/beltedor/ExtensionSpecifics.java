/*
 * Carries one extension's state as eight optional protocol buffer fields numbered 1 to 8: id,
 * version, update URL and name as strings, and four Boolean flags. Boxed types let null mean "not
 * set", which differs from false, and only non-null fields reach the output or the size count.
 * writeTo and computeSerializedSize walk the fields in the same order. mergeFrom dispatches on
 * each tag and overwrites the matching field, so a field that appears twice in the input keeps its
 * last value. The parseFrom methods wrap mergeFrom around a new instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ExtensionSpecifics extends ExtendableMessageNano<ExtensionSpecifics> {
    private static volatile ExtensionSpecifics[] _emptyArray;
    /**
     * A null flag is omitted, while a false flag is still written. Field 4 set to false costs 2
     * bytes: tag 32 and the value 0, each fitting in one varint byte.
     */
    public Boolean enabled;
    public String id;
    public Boolean incognitoEnabled;
    public Boolean installedByCustodian;
    public String name;
    public Boolean remoteInstall;
    public String updateUrl;
    public String version;

    /**
     * Returns one shared zero-length array, created under the library's lazy-init lock the first
     * time any caller asks for it.
     */
    public static ExtensionSpecifics[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ExtensionSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    public ExtensionSpecifics() {
        this.id = null;
        this.version = null;
        this.updateUrl = null;
        this.enabled = null;
        this.incognitoEnabled = null;
        this.name = null;
        this.remoteInstall = null;
        this.installedByCustodian = null;
        this.unknownFieldData = null;
        // -1 means no size has been cached yet, so a fresh instance always has its size computed
        // on first query.
        this.cachedSize = -1;
    }

    public ExtensionSpecifics clear() {
        this.id = null;
        this.version = null;
        this.updateUrl = null;
        this.enabled = null;
        this.incognitoEnabled = null;
        this.name = null;
        this.remoteInstall = null;
        this.installedByCustodian = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.id != null) {
            output.writeString(1, this.id);
        }
        if (this.version != null) {
            output.writeString(2, this.version);
        }
        if (this.updateUrl != null) {
            output.writeString(3, this.updateUrl);
        }
        if (this.enabled != null) {
            // Unboxing happens only after the null check, so an unset flag never triggers a
            // NullPointerException here.
            output.writeBool(4, this.enabled.booleanValue());
        }
        if (this.incognitoEnabled != null) {
            output.writeBool(5, this.incognitoEnabled.booleanValue());
        }
        if (this.name != null) {
            output.writeString(6, this.name);
        }
        if (this.remoteInstall != null) {
            output.writeBool(7, this.remoteInstall.booleanValue());
        }
        if (this.installedByCustodian != null) {
            output.writeBool(8, this.installedByCustodian.booleanValue());
        }
        // Stored unknown fields go last, so they are re-emitted after the eight known fields.
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        // Starts from the base class's count for stored unknown fields, then adds each present
        // field's tag and payload. For example, id "abc" adds 1 tag byte, 1 length byte and 3
        // content bytes, for 5.
        int size = super.computeSerializedSize();
        if (this.id != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.id);
        }
        if (this.version != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.version);
        }
        if (this.updateUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.updateUrl);
        }
        if (this.enabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.enabled.booleanValue());
        }
        if (this.incognitoEnabled != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(5, this.incognitoEnabled.booleanValue());
        }
        if (this.name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.name);
        }
        if (this.remoteInstall != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(7, this.remoteInstall.booleanValue());
        }
        if (this.installedByCustodian != null) {
            // Returning here gives the same total as adding to size and falling through.
            return size + CodedOutputByteBufferNano.computeBoolSize(8, this.installedByCustodian.booleanValue());
        }
        return size;
    }

    public ExtensionSpecifics mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // String fields 1, 2, 3 and 6 use wire type 2, which gives tags 10, 18, 26 and 50.
            // Boolean fields 4, 5, 7 and 8 use varint type 0, which gives 32, 40, 56 and 64.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                this.id = input.readString();
            } else if (tag == 18) {
                this.version = input.readString();
            } else if (tag == 26) {
                this.updateUrl = input.readString();
            } else if (tag == 32) {
                // Boolean.valueOf returns the shared TRUE or FALSE instance, so each read
                // allocates nothing new.
                this.enabled = Boolean.valueOf(input.readBool());
            } else if (tag == 40) {
                this.incognitoEnabled = Boolean.valueOf(input.readBool());
            } else if (tag == 50) {
                this.name = input.readString();
            } else if (tag == 56) {
                this.remoteInstall = Boolean.valueOf(input.readBool());
            } else if (tag == 64) {
                this.installedByCustodian = Boolean.valueOf(input.readBool());
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ExtensionSpecifics parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed bytes raise InvalidProtocolBufferNanoException, so the caller never receives a
        // partly filled instance.
        return MessageNano.mergeFrom(new ExtensionSpecifics(), data);
    }

    public static ExtensionSpecifics parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ExtensionSpecifics().mergeFrom(input);
    }
}
