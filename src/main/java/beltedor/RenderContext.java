/*
 * Holds two optional fields, a device type code and a language code, and converts them to and from
 * the protocol buffer wire format with the protobuf nano runtime. Each field is a boxed value or
 * reference, and null means absent, so clear() resets everything to null and both writeTo and
 * computeSerializedSize skip null fields in the same order. mergeFrom reads tags until the input
 * ends, keeps unrecognized fields so the base class can write them back, and both parseFrom
 * methods merge into a fresh instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class RenderContext extends
    ExtendableMessageNano<RenderContext> {

  /**
   * Shared zero-length array, created on first use; it is volatile so the unlocked null test in
   * emptyArray sees a fully published array.
   */
  private static volatile RenderContext[] _emptyArray;
  public static RenderContext[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        // The second null check under the library lock stops two concurrent first callers from
        // each creating and publishing their own array.
        if (_emptyArray == null) {
          _emptyArray = new RenderContext[0];
        }
      }
    }
    return _emptyArray;
  }

  // enum DeviceType
  /**
   * <code>UNKNOWN = 0;</code>
   */
  public static final int UNKNOWN = 0;
  /**
   * <code>IOS_NON_RETINA = 1;</code>
   */
  public static final int IOS_NON_RETINA = 1;
  /**
   * <code>IOS_RETINA = 2;</code>
   */
  public static final int IOS_RETINA = 2;
  /**
   * <code>ANDROID_MDPI = 3;</code>
   */
  public static final int ANDROID_MDPI = 3;
  /**
   * <code>ANDROID_HDPI = 4;</code>
   */
  public static final int ANDROID_HDPI = 4;
  /**
   * <code>ANDROID_XHDPI = 5;</code>
   */
  public static final int ANDROID_XHDPI = 5;
  /**
   * <code>ANDROID_TVDPI = 6;</code>
   */
  public static final int ANDROID_TVDPI = 6;
  /**
   * <code>DESKTOP_NON_RETINA = 7;</code>
   */
  public static final int DESKTOP_NON_RETINA = 7;
  /**
   * <code>DESKTOP_RETINA = 8;</code>
   */
  public static final int DESKTOP_RETINA = 8;
  /**
   * <code>ANDROID_XXHDPI = 9;</code>
   */
  public static final int ANDROID_XXHDPI = 9;
  /**
   * <code>CHROME_1X = 10;</code>
   */
  public static final int CHROME_1X = 10;
  /**
   * <code>CHROME_2X = 11;</code>
   */
  public static final int CHROME_2X = 11;

  // optional .beltedor.RenderContext.DeviceType device_type = 1;
  public Integer deviceType;

  // optional string language_code = 2;
  public String languageCode;

  public RenderContext() {
    clear();
  }

  public RenderContext clear() {
    deviceType = null;
    languageCode = null;
    unknownFieldData = null;
    // A cachedSize of -1 marks the serialized size as not yet computed, so the next size request
    // recomputes it from the cleared fields.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (deviceType != null) {
      output.writeInt32(1, deviceType);
    }
    if (languageCode != null) {
      output.writeString(2, languageCode);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (deviceType != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(1, deviceType);
    }
    if (languageCode != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(2, languageCode);
    }
    return size;
  }

  @Override
  public RenderContext mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        // Tag 0 means the input is exhausted, so the message is complete.
        case 0:
          return this;
        default: {
          // Unrecognized tags are kept as unknown fields; if storing returns false, reading stops
          // and the message is returned as read so far.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Tag 8 is field 1 with varint wire type, since tag = field number << 3 | wire type = 1 <<
        // 3 | 0.
        case 8: {
          int value = input.readInt32();
          // Only the twelve DeviceType values 0 through 11 are accepted; any other value, such as
          // 12 or -1, is read and dropped, and deviceType keeps whatever it held before.
          switch (value) {
            case UNKNOWN:
            case IOS_NON_RETINA:
            case IOS_RETINA:
            case ANDROID_MDPI:
            case ANDROID_HDPI:
            case ANDROID_XHDPI:
            case ANDROID_TVDPI:
            case DESKTOP_NON_RETINA:
            case DESKTOP_RETINA:
            case ANDROID_XXHDPI:
            case CHROME_1X:
            case CHROME_2X:
              deviceType = value;
              break;
          }
          break;
        }
        // Tag 18 is field 2, length-delimited (2 << 3 | 2); a later occurrence replaces an earlier
        // one.
        case 18: {
          languageCode = input.readString();
          break;
        }
      }
    }
  }

  /**
   * Throws InvalidProtocolBufferNanoException when the bytes are not a valid message.
   */
  public static RenderContext parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new RenderContext(), data);
  }

  public static RenderContext parseFrom(
          CodedInputByteBufferNano input)
      throws IOException {
    return new RenderContext().mergeFrom(input);
  }
}
