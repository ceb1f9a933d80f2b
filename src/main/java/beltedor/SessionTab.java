/*
 * Holds one tab as a protobuf nano message: scalar ids and indexes, a pinned flag, an app id
 * string, a list of TabNavigation messages, and favicon bytes with their type and source. clear()
 * sets the defaults that the constructor and parseFrom start from. writeTo and
 * computeSerializedSize visit the same fields in ascending field number, 1 to 9 and then 11, under
 * identical null checks, so the computed size matches what is written. mergeFrom overwrites
 * scalars and appends navigation entries, so repeated parsing into one instance accumulates
 * history.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * One open tab with its navigation history and favicon.
 */
public final class SessionTab extends
    ExtendableMessageNano<SessionTab> {

  // enum FaviconType
  /**
   * - a web favicon
   */
  public static final int TYPE_WEB_FAVICON = 1;

  /**
   * Shared zero-length array built on first use under the library's lock; volatile so that the
   * unsynchronised first check sees a complete object.
   */
  private static volatile SessionTab[] _emptyArray;
  public static SessionTab[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionTab[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional int32 tab_id = 1;
  public Integer tabId;

  // optional int32 window_id = 2;
  public Integer windowId;

  // optional int32 tab_visual_index = 3;
  public Integer tabVisualIndex;

  // optional int32 current_navigation_index = 4;
  public Integer currentNavigationIndex;

  // optional bool pinned = 5;
  public Boolean pinned;

  // optional string extension_app_id = 6;
  public String extensionAppId;

  // repeated .beltedor.TabNavigation navigation = 7;
  public TabNavigation[] navigation;

  // optional bytes favicon = 8;
  public byte[] favicon;

  // optional int32 favicon_type = 9;
  public Integer faviconType;

  // optional string favicon_source = 11;
  public String faviconSource;

  public SessionTab() {
    clear();
  }

  public SessionTab clear() {
    tabId = null;
    windowId = null;
    tabVisualIndex = null;
    currentNavigationIndex = null;
    pinned = null;
    extensionAppId = null;
    // Defaults to TabNavigation's shared empty array, so navigation is never null after clear().
    navigation = TabNavigation.emptyArray();
    favicon = null;
    faviconType = null;
    faviconSource = null;
    unknownFieldData = null;
    // -1 forces the size to be recomputed on the next query instead of reusing a value from before
    // clear().
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.tabId != null) {
      output.writeInt32(1, this.tabId);
    }
    if (this.windowId != null) {
      output.writeInt32(2, this.windowId);
    }
    if (this.tabVisualIndex != null) {
      output.writeInt32(3, this.tabVisualIndex);
    }
    if (this.currentNavigationIndex != null) {
      output.writeInt32(4, this.currentNavigationIndex);
    }
    if (this.pinned != null) {
      output.writeBool(5, this.pinned);
    }
    if (this.extensionAppId != null) {
      output.writeString(6, this.extensionAppId);
    }
    if (this.navigation != null && this.navigation.length > 0) {
      for (int i = 0; i < this.navigation.length; i++) {
        beltedor.TabNavigation element = this.navigation[i];
        if (element != null) {
          output.writeMessage(7, element);
        }
      }
    }
    // An empty array is still written, as field 8 with length 0; only null omits the field.
    if (this.favicon != null) {
      output.writeBytes(8, this.favicon);
    }
    if (this.faviconType != null) {
      output.writeInt32(9, this.faviconType);
    }
    if (this.faviconSource != null) {
      // Field 11 is written last, which keeps field order ascending; this class defines no field
      // 10, so such data read from the wire ends up in unknownFieldData.
      output.writeString(11, this.faviconSource);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.tabId != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.tabId);
    }
    if (this.windowId != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, this.windowId);
    }
    if (this.tabVisualIndex != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.tabVisualIndex);
    }
    if (this.currentNavigationIndex != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.currentNavigationIndex);
    }
    if (this.pinned != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(5, this.pinned);
    }
    if (this.extensionAppId != null) {
      size += CodedOutputByteBufferNano.computeStringSize(6, this.extensionAppId);
    }
    if (this.navigation != null && this.navigation.length > 0) {
      for (int i = 0; i < this.navigation.length; i++) {
        beltedor.TabNavigation element = this.navigation[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(7, element);
        }
      }
    }
    if (this.favicon != null) {
      size += CodedOutputByteBufferNano.computeBytesSize(8, this.favicon);
    }
    if (this.faviconType != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(9, this.faviconType);
    }
    if (this.faviconSource != null) {
      size += CodedOutputByteBufferNano.computeStringSize(11, this.faviconSource);
    }
    return size;
  }

  @Override
  public SessionTab mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unknown tags are preserved for re-emission; a false return means an end-group tag,
          // which stops parsing this message.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Each case label is the wire tag (field << 3) | wire type: 8 is field 1 as a varint, and
        // 50 is field 6, length-delimited.
        case 8: {
          this.tabId = input.readInt32();
          break;
        }
        case 16: {
          this.windowId = input.readInt32();
          break;
        }
        case 24: {
          this.tabVisualIndex = input.readInt32();
          break;
        }
        case 32: {
          this.currentNavigationIndex = input.readInt32();
          break;
        }
        case 40: {
          this.pinned = input.readBool();
          break;
        }
        case 50: {
          this.extensionAppId = input.readString();
          break;
        }
        // 58 is field 7, length-delimited. The run of consecutive tag-58 entries is counted first
        // so the array is resized once; for example, 1 held navigation and a run of 2 give an
        // array of 3, with indexes 1 and 2 filled.
        case 58: {
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
              58);
          int i = this.navigation == null ? 0 : this.navigation.length;
          beltedor.TabNavigation[] newArray =
              new beltedor.TabNavigation[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(this.navigation, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new beltedor.TabNavigation();
            input.readMessage(newArray[i]);
            // Reads the tag of the next entry in the run; the final entry is read below without
            // this step so that the outer loop sees the tag that follows.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new beltedor.TabNavigation();
          input.readMessage(newArray[i]);
          this.navigation = newArray;
          break;
        }
        case 66: {
          // A later favicon entry replaces the earlier bytes outright; the bytes are not
          // concatenated.
          this.favicon = input.readBytes();
          break;
        }
        // 72 is field 9 as a varint; any value other than TYPE_WEB_FAVICON is read and dropped,
        // and faviconType is left unchanged.
        case 72: {
          int value = input.readInt32();
          switch (value) {
            case beltedor.SessionTab.TYPE_WEB_FAVICON:
              this.faviconType = value;
              break;
          }
          break;
        }
        // 90 is field 11, length-delimited: (11 << 3) | 2.
        case 90: {
          this.faviconSource = input.readString();
          break;
        }
      }
    }
  }

  public static SessionTab parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SessionTab(), data);
  }

  public static SessionTab parseFrom(
      CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionTab().mergeFrom(input);
  }
}
