/*
 * Holds one window as a protobuf nano message: an id, a selected tab index, a browser type limited
 * to TYPE_TABBED or TYPE_POPUP, and a list of int tab ids. writeTo emits each tab id as its own
 * tag-32 varint, and computeSerializedSize counts them the same way. mergeFrom accepts both that
 * unpacked form (tag 32) and the packed form (tag 34), appending to any ids already held.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * One open window: its id, selected tab, browser type and tab ids.
 */
public final class SessionWindow extends
    ExtendableMessageNano<SessionWindow> {

  // enum WindowBrowserType
  public static final int TYPE_TABBED = 1;
  public static final int TYPE_POPUP = 2;

  private static volatile SessionWindow[] _emptyArray;
  public static SessionWindow[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionWindow[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional int32 window_id = 1;
  public Integer windowId;

  // optional int32 selected_tab_index = 2;
  public Integer selectedTabIndex;

  // NOTE: use the constants above.

  // optional int32 browser_type = 3;
  public Integer browserType;

  // repeated int32 tab = 4;
  public int[] tab;

  public SessionWindow() {
    clear();
  }

  public SessionWindow clear() {
    windowId = null;
    selectedTabIndex = null;
    browserType = null;
    // A shared zero-length int array, so tab is never null after clear().
    tab = WireFormatNano.EMPTY_INT_ARRAY;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.windowId != null) {
      output.writeInt32(1, this.windowId);
    }
    if (this.selectedTabIndex != null) {
      output.writeInt32(2, this.selectedTabIndex);
    }
    if (this.browserType != null) {
      output.writeInt32(3, this.browserType);
    }
    if (this.tab != null && this.tab.length > 0) {
      for (int i = 0; i < this.tab.length; i++) {
        // Tab ids are written unpacked, one tag per value, even though mergeFrom also reads the
        // packed form.
        output.writeInt32(4, this.tab[i]);
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.windowId != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.windowId);
    }
    if (this.selectedTabIndex != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, this.selectedTabIndex);
    }
    if (this.browserType != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.browserType);
    }
    if (this.tab != null && this.tab.length > 0) {
      int dataSize = 0;
      for (int i = 0; i < this.tab.length; i++) {
        dataSize += CodedOutputByteBufferNano
            .computeInt32SizeNoTag(this.tab[i]);
      }
      size += dataSize;
      // Each unpacked entry carries a one-byte tag because tag 32 is below 128. For tab {5, 300},
      // dataSize is 1 + 2 = 3 and the tags add 2, giving 5 bytes; a negative id costs 10 bytes,
      // since int32 is sign-extended to a 64-bit varint.
      size += 1 * this.tab.length;
    }
    return size;
  }

  @Override
  public SessionWindow mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          this.windowId = input.readInt32();
          break;
        }
        case 16: {
          this.selectedTabIndex = input.readInt32();
          break;
        }
        case 24: {
          int value = input.readInt32();
          // Values other than the two browser type constants are read and dropped, and browserType
          // keeps its previous value.
          switch (value) {
            case beltedor.SessionWindow.TYPE_TABBED:
            case beltedor.SessionWindow.TYPE_POPUP:
              this.browserType = value;
              break;
          }
          break;
        }
        case 32: {
          // Unpacked run: it is counted first so the array grows once, and each element except the
          // last consumes the next tag 32 so that the outer loop sees the tag after the run.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
              32);
          int i = this.tab == null ? 0 : this.tab.length;
          int[] newArray = new int[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(this.tab, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = input.readInt32();
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = input.readInt32();
          this.tab = newArray;
          break;
        }
        case 34: {
          // 34 is field 4, length-delimited, which is the packed form. pushLimit confines reads to
          // this payload, and popLimit at the end restores the outer limit.
          int length = input.readRawVarint32();
          int limit = input.pushLimit(length);
          // First pass to compute array length.
          int arrayLength = 0;
          // The first pass only counts varints; a payload holding 5 and 300 gives an arrayLength
          // of 2. The input is then rewound so the second pass can decode the values into the
          // grown array after any ids already held.
          int startPos = input.getPosition();
          while (input.getBytesUntilLimit() > 0) {
            input.readInt32();
            arrayLength++;
          }
          input.rewindToPosition(startPos);
          int[] newArray = new int[this.tab == null ? arrayLength
              : arrayLength + this.tab.length];
          int i = this.tab == null ? 0 : this.tab.length;
          if (i != 0) {
            java.lang.System.arraycopy(this.tab, 0, newArray, 0, i);
          }
          for (; i < newArray.length; i++) {
            newArray[i] = input.readInt32();
          }
          this.tab = newArray;
          input.popLimit(limit);
          break;
        }
      }
    }
  }

  public static SessionWindow parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    // Parses one complete byte array into a fresh instance; malformed data surfaces as
    // InvalidProtocolBufferNanoException.
    return MessageNano.mergeFrom(new SessionWindow(), data);
  }

  public static SessionWindow parseFrom(
      CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionWindow().mergeFrom(input);
  }
}
