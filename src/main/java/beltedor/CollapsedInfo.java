/*
 * Carries a collapsed layout, a creation timestamp, a default destination, repeated Target
 * messages and repeated string tags, and converts them to and from the protocol buffer wire
 * format. clear() sets the starting state. writeTo and computeSerializedSize walk the same
 * non-null fields in field order, and mergeFrom folds a stream into the current instance,
 * appending to the two repeated fields.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class CollapsedInfo extends
    ExtendableMessageNano<CollapsedInfo> {

  /**
   * Lazily creates one shared zero-length array under the library lock, using a double null check
   * and a volatile field so all threads see the same instance.
   */
  private static volatile CollapsedInfo[] _emptyArray;
  public static CollapsedInfo[] emptyArray() {
    // Generated lazily.
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new CollapsedInfo[0];
        }
      }
    }
    return _emptyArray;
  }

  public SimpleCollapsedLayout simpleCollapsedLayout;

  public Long creationTimestampUsec;

  public SyncedNotificationDestination defaultDestination;

  public Target[] target;

  public String[] metaTag;

  public CollapsedInfo() {
    clear();
  }

  /**
   * Both repeated fields get empty arrays rather than null, so loops over them work right after
   * construction; cachedSize -1 forces the next size query to recompute.
   */
  public CollapsedInfo clear() {
    simpleCollapsedLayout = null;
    creationTimestampUsec = null;
    defaultDestination = null;
    target = Target.emptyArray();
    metaTag = WireFormatNano.EMPTY_STRING_ARRAY;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.simpleCollapsedLayout != null) {
      output.writeMessage(1, this.simpleCollapsedLayout);
    }
    if (this.creationTimestampUsec != null) {
      output.writeUInt64(2, this.creationTimestampUsec);
    }
    if (this.defaultDestination != null) {
      output.writeMessage(3, this.defaultDestination);
    }
    // Null elements in either repeated array are skipped both here and when sizing, so they simply
    // vanish on the wire.
    if (this.target != null && this.target.length > 0) {
      for (int i = 0; i < this.target.length; i++) {
        Target element = this.target[i];
        if (element != null) {
          output.writeMessage(4, element);
        }
      }
    }
    if (this.metaTag != null && this.metaTag.length > 0) {
      for (int i = 0; i < this.metaTag.length; i++) {
        String element = this.metaTag[i];
        if (element != null) {
          output.writeString(5, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.simpleCollapsedLayout != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.simpleCollapsedLayout);
    }
    if (this.creationTimestampUsec != null) {
      size += CodedOutputByteBufferNano.computeUInt64Size(2, this.creationTimestampUsec);
    }
    if (this.defaultDestination != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.defaultDestination);
    }
    if (this.target != null && this.target.length > 0) {
      for (int i = 0; i < this.target.length; i++) {
        Target element = this.target[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(4, element);
        }
      }
    }
    // Tag 42 fits in a single varint byte, so each non-null string adds one tag byte on top of its
    // length prefix and UTF-8 bytes. Example: "ab" and "xyz" give (1+2)+(1+3)=7 data bytes plus 2
    // tag bytes, 9 in all.
    if (this.metaTag != null && this.metaTag.length > 0) {
      int dataCount = 0;
      int dataSize = 0;
      for (int i = 0; i < this.metaTag.length; i++) {
        String element = this.metaTag[i];
        if (element != null) {
          dataCount++;
          dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
        }
      }
      size += dataSize;
      size += 1 * dataCount;
    }
    return size;
  }

  @Override
  public CollapsedInfo mergeFrom(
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
        case 10: {
          // Merges into any layout already present, so a field repeated on the wire combines with
          // the earlier one instead of replacing it.
          if (this.simpleCollapsedLayout == null) {
            this.simpleCollapsedLayout = new SimpleCollapsedLayout();
          }
          input.readMessage(this.simpleCollapsedLayout);
          break;
        }
        case 16: {
          this.creationTimestampUsec = input.readUInt64();
          break;
        }
        case 26: {
          if (this.defaultDestination == null) {
            this.defaultDestination = new SyncedNotificationDestination();
          }
          input.readMessage(this.defaultDestination);
          break;
        }
        case 34: {
          // Sizes newArray as existing length plus the consecutive entries ahead. Example: 1
          // target held and 2 incoming give length 3, with index 0 copied and indices 1 and 2
          // parsed.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
          int i = this.target == null ? 0 : this.target.length;
          Target[] newArray = new Target[i + arrayLength];
          if (i != 0) {
            System.arraycopy(this.target, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new Target();
            input.readMessage(newArray[i]);
            // Consumes the next entry's tag, known to be 34; the last entry leaves its following
            // tag for the outer loop.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new Target();
          input.readMessage(newArray[i]);
          this.target = newArray;
          break;
        }
        case 42: {
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
          int i = this.metaTag == null ? 0 : this.metaTag.length;
          String[] newArray = new String[i + arrayLength];
          if (i != 0) {
            System.arraycopy(this.metaTag, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            // Strings are read inline with no nested message; the readTag between them skips the
            // repeated tag 42.
            newArray[i] = input.readString();
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = input.readString();
          this.metaTag = newArray;
          break;
        }
      }
    }
  }

  /**
   * Parses a complete byte array into a fresh instance; malformed bytes surface as
   * InvalidProtocolBufferNanoException.
   */
  public static CollapsedInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new CollapsedInfo(), data);
  }

  public static CollapsedInfo parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new CollapsedInfo().mergeFrom(input);
  }
}
