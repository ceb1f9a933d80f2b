/*
 * Bundles a commit: repeated SyncEntity entries, a cache GUID, repeated extension activity
 * records, optional client config parameters and repeated DataTypeContext entries, converted to
 * and from the protocol buffer wire format. clear(), called by the constructor, gives each
 * repeated field a shared empty array. writeTo emits fields 1 to 5 in order, and
 * computeSerializedSize must add the same fields so the reported size matches the bytes. mergeFrom
 * appends to the three repeated fields, merges into configParams and stores anything unrecognized
 * for re-emission.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class CommitMessage extends
    ExtendableMessageNano<CommitMessage> {

  /**
   * One shared zero-length array, created once under the library's lazy-init lock; the inner null
   * check keeps racing threads from each allocating, and volatile publishes it safely.
   */
  private static volatile CommitMessage[] _emptyArray;
  public static CommitMessage[] emptyArray() {
    // Generated lazily.
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new CommitMessage[0];
        }
      }
    }
    return _emptyArray;
  }

  public SyncEntity[] entries;

  public String cacheGuid;

  public ChromiumExtensionsActivity[] extensionsActivity;

  public ClientConfigParams configParams;

  public DataTypeContext[] clientContexts;

  public CommitMessage() {
    clear();
  }

  /**
   * Three of the five fields are repeated and get their element type's shared empty array, so
   * callers can read lengths without null checks; cachedSize -1 marks any earlier size as stale.
   */
  public CommitMessage clear() {
    entries = SyncEntity.emptyArray();
    cacheGuid = null;
    extensionsActivity = ChromiumExtensionsActivity.emptyArray();
    configParams = null;
    clientContexts = DataTypeContext.emptyArray();
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Each non-null entry becomes its own length-delimited field 1 record; null slots are skipped,
    // so the count on the wire can be lower than the array length.
    if (this.entries != null && this.entries.length > 0) {
      for (int i = 0; i < this.entries.length; i++) {
        SyncEntity element = this.entries[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    if (this.cacheGuid != null) {
      output.writeString(2, this.cacheGuid);
    }
    if (this.extensionsActivity != null && this.extensionsActivity.length > 0) {
      for (int i = 0; i < this.extensionsActivity.length; i++) {
        ChromiumExtensionsActivity element = this.extensionsActivity[i];
        if (element != null) {
          output.writeMessage(3, element);
        }
      }
    }
    if (this.configParams != null) {
      output.writeMessage(4, this.configParams);
    }
    if (this.clientContexts != null && this.clientContexts.length > 0) {
      for (int i = 0; i < this.clientContexts.length; i++) {
        DataTypeContext element = this.clientContexts[i];
        if (element != null) {
          output.writeMessage(5, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // The base size covers unknown fields and extensions; every field below is counted only under
    // the same condition writeTo uses.
    int size = super.computeSerializedSize();
    if (this.entries != null && this.entries.length > 0) {
      for (int i = 0; i < this.entries.length; i++) {
        SyncEntity element = this.entries[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    if (this.cacheGuid != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.cacheGuid);
    }
    if (this.extensionsActivity != null && this.extensionsActivity.length > 0) {
      for (int i = 0; i < this.extensionsActivity.length; i++) {
        ChromiumExtensionsActivity element = this.extensionsActivity[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(3, element);
        }
      }
    }
    if (this.configParams != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.configParams);
    }
    if (this.clientContexts != null && this.clientContexts.length > 0) {
      for (int i = 0; i < this.clientContexts.length; i++) {
        DataTypeContext element = this.clientContexts[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(5, element);
        }
      }
    }
    return size;
  }

  @Override
  public CommitMessage mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // An unknown tag is skipped and stored; a false return, as for an end-group tag, ends
          // the parse and returns what has been read so far.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          // Tag 10 is field 1, length-delimited. With 4 entries held and 2 ahead on the wire,
          // newArray has length 6, the 4 are copied and indices 4 and 5 are filled from the input.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          int i = this.entries == null ? 0 : this.entries.length;
          SyncEntity[] newArray = new SyncEntity[i + arrayLength];
          if (i != 0) {
            System.arraycopy(this.entries, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new SyncEntity();
            input.readMessage(newArray[i]);
            // Reads the tag of the next entry, already counted as 10; the final entry leaves its
            // trailing tag for the outer loop so the next field is dispatched normally.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new SyncEntity();
          input.readMessage(newArray[i]);
          this.entries = newArray;
          break;
        }
        case 18: {
          this.cacheGuid = input.readString();
          break;
        }
        case 26: {
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
          int i = this.extensionsActivity == null ? 0 : this.extensionsActivity.length;
          // Same append pattern for field 3: existing activity records are kept and the newly
          // counted ones follow them.
          ChromiumExtensionsActivity[] newArray = new ChromiumExtensionsActivity[i + arrayLength];
          if (i != 0) {
            System.arraycopy(this.extensionsActivity, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new ChromiumExtensionsActivity();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new ChromiumExtensionsActivity();
          input.readMessage(newArray[i]);
          this.extensionsActivity = newArray;
          break;
        }
        case 34: {
          // configParams is created only when absent, so a second occurrence on the wire merges
          // into the first instead of replacing it.
          if (this.configParams == null) {
            this.configParams = new ClientConfigParams();
          }
          input.readMessage(this.configParams);
          break;
        }
        case 42: {
          // Tag 42 is field 5; client contexts are appended the same way as entries.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
          int i = this.clientContexts == null ? 0 : this.clientContexts.length;
          DataTypeContext[] newArray = new DataTypeContext[i + arrayLength];
          if (i != 0) {
            System.arraycopy(this.clientContexts, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new DataTypeContext();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new DataTypeContext();
          input.readMessage(newArray[i]);
          this.clientContexts = newArray;
          break;
        }
      }
    }
  }

  /**
   * Parses a whole byte array into a new instance; malformed bytes surface as
   * InvalidProtocolBufferNanoException.
   */
  public static CommitMessage parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new CommitMessage(), data);
  }

  /**
   * Reads from the stream's current position until a zero tag or an end-group tag stops mergeFrom.
   */
  public static CommitMessage parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new CommitMessage().mergeFrom(input);
  }
}
