/*
 * Holds one session header as a protobuf nano message and converts it to and from the wire format.
 * clear() sets the defaults that the constructor and both parseFrom overloads start from. writeTo
 * and computeSerializedSize walk the same fields in ascending field number under identical null
 * checks, so the computed size matches the bytes written. mergeFrom reads tags until the input
 * ends, appending windows to any already held and overwriting the scalar fields, so parsing into a
 * reused instance merges rather than replaces.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Header of a synced session: its windows, client name and device type.
 */
public final class SessionHeader extends
    ExtendableMessageNano<SessionHeader> {

  /**
   * Volatile so that the double-checked lazy initialisation in emptyArray() hands out a fully
   * built array; every caller shares one zero-length instance.
   */
  private static volatile SessionHeader[] _emptyArray;
  public static SessionHeader[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionHeader[0];
        }
      }
    }
    return _emptyArray;
  }

  // repeated .beltedor.SessionWindow window = 2;
  public SessionWindow[] window;

  // optional string client_name = 3;
  public String clientName;

  // optional int32 device_type = 4;
  public Integer deviceType;

  public SessionHeader() {
    clear();
  }

  public SessionHeader clear() {
    // The default is an empty array rather than null, so window can be iterated without a null
    // check.
    window = SessionWindow.emptyArray();
    clientName = null;
    deviceType = null;
    unknownFieldData = null;
    // -1 marks the cached serialized size as stale, so the next size query after clear()
    // recomputes it.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.window != null && this.window.length > 0) {
      for (int i = 0; i < this.window.length; i++) {
        beltedor.SessionWindow element = this.window[i];
        // Null slots are skipped both here and in computeSerializedSize, which keeps the size and
        // the output in agreement.
        if (element != null) {
          output.writeMessage(2, element);
        }
      }
    }
    if (this.clientName != null) {
      output.writeString(3, this.clientName);
    }
    if (this.deviceType != null) {
      output.writeInt32(4, this.deviceType);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.window != null && this.window.length > 0) {
      for (int i = 0; i < this.window.length; i++) {
        beltedor.SessionWindow element = this.window[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(2, element);
        }
      }
    }
    if (this.clientName != null) {
      size += CodedOutputByteBufferNano.computeStringSize(3, this.clientName);
    }
    if (this.deviceType != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.deviceType);
    }
    return size;
  }

  @Override
  public SessionHeader mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // storeUnknownField keeps unrecognised fields in unknownFieldData so that super.writeTo
          // emits them again; a false return means an end-group tag, which ends this message.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Tag 18 is field 2 with wire type 2, that is (2 << 3) | 2. The run of consecutive tag-18
        // entries is counted first so the array grows only once; for example, 2 held windows and a
        // run of 3 give a new array of 5, with indexes 2 to 4 filled.
        case 18: {
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
              18);
          int i = this.window == null ? 0 : this.window.length;
          beltedor.SessionWindow[] newArray =
              new beltedor.SessionWindow[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(this.window, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new beltedor.SessionWindow();
            input.readMessage(newArray[i]);
            // Consumes the tag of the next entry in the run; the last entry skips this so that the
            // outer loop's readTag sees the tag that follows the run.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new beltedor.SessionWindow();
          input.readMessage(newArray[i]);
          this.window = newArray;
          break;
        }
        case 26: {
          this.clientName = input.readString();
          break;
        }
        case 32: {
          int value = input.readInt32();
          // Only device types 1 to 7 are kept; any other value is read and dropped, and deviceType
          // keeps its previous value.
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
      }
    }
  }

  public static SessionHeader parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SessionHeader(), data);
  }

  public static SessionHeader parseFrom(
      CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionHeader().mergeFrom(input);
  }
}
