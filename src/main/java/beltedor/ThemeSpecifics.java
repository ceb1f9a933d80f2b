/*
 * Holds a theme preference message of two optional flags and three optional strings, and converts
 * it to and from protocol buffer wire bytes with the nano runtime. Parsing runs through mergeFrom,
 * which fills the public boxed fields by tag and keeps unrecognized tags in the inherited
 * unknownFieldData. Serializing runs computeSerializedSize and then writeTo; both skip any field
 * left null, so null means absent. clear resets every field and the cached size, and both the
 * constructor and parseFrom start from that cleared state.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ThemeSpecifics extends ExtendableMessageNano<ThemeSpecifics> {

    /**
     * Shared zero-length array, created once under the library's lazy-init lock; it is volatile so
     * the double-checked read in emptyArray sees a fully published array.
     */
    private static volatile ThemeSpecifics[] _emptyArray;

    public static ThemeSpecifics[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ThemeSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    public ThemeSpecifics() {
        clear();
    }

    public ThemeSpecifics clear() {
        useCustomTheme = null;
        useSystemThemeByDefault = null;
        customThemeName = null;
        customThemeId = null;
        customThemeUpdateUrl = null;
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed, so the next size query reruns
        // computeSerializedSize instead of reusing a stale value.
        cachedSize = -1;
        return this;
    }

    /**
     * Reads tags until the input ends, where readTag returns 0. Only the fields whose tags appear
     * are overwritten, so values already set survive a merge, and a repeated tag keeps its last
     * value. Each tag is the field number shifted left three bits plus the wire type: 8 and 16 are
     * fields 1 and 2 as varints, and 26, 34 and 42 are fields 3 to 5 as length-delimited strings.
     */
    @Override
    public ThemeSpecifics mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.useCustomTheme = input.readBool();
                    break;
                }
                case 16: {
                    this.useSystemThemeByDefault = input.readBool();
                    break;
                }
                case 26: {
                    this.customThemeName = input.readString();
                    break;
                }
                case 34: {
                    this.customThemeId = input.readString();
                    break;
                }
                case 42: {
                    this.customThemeUpdateUrl = input.readString();
                    break;
                }
                default: {
                    // Any other tag is kept in unknownFieldData so writeTo can emit it again. A
                    // false return, which the library gives for an end-group tag, stops parsing.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        // A set flag costs 2 bytes (tag plus one data byte); a name of "abc" costs 5 bytes (tag,
        // length byte, three characters).
        int size = super.computeSerializedSize();
        if (this.useCustomTheme != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.useCustomTheme);
        }
        if (this.useSystemThemeByDefault != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.useSystemThemeByDefault);
        }
        if (this.customThemeName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.customThemeName);
        }
        if (this.customThemeId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.customThemeId);
        }
        if (this.customThemeUpdateUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.customThemeUpdateUrl);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.useCustomTheme != null) {
            output.writeBool(1, this.useCustomTheme);
        }
        if (this.useSystemThemeByDefault != null) {
            output.writeBool(2, this.useSystemThemeByDefault);
        }
        if (this.customThemeName != null) {
            output.writeString(3, this.customThemeName);
        }
        if (this.customThemeId != null) {
            output.writeString(4, this.customThemeId);
        }
        if (this.customThemeUpdateUrl != null) {
            output.writeString(5, this.customThemeUpdateUrl);
        }
        super.writeTo(output);
    }

    public Boolean useCustomTheme;

    public Boolean useSystemThemeByDefault;

    public String customThemeName;

    public String customThemeId;

    public String customThemeUpdateUrl;

    public static ThemeSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ThemeSpecifics(), data);
    }

    public static ThemeSpecifics parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ThemeSpecifics().mergeFrom(input);
    }
}
