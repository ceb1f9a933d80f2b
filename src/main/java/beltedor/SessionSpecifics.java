/*
 * Holds one synced session entry as a protobuf nano message: a string tag, an optional nested
 * SessionHeader and SessionTab, and an int node id. writeTo and computeSerializedSize handle only
 * non-null fields, in field-number order. mergeFrom reads tags until the input ends and merges
 * nested messages into any already present.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Synced session data: a session tag, header, tab and tab node id.
 */
public final class SessionSpecifics extends
    ExtendableMessageNano<SessionSpecifics> {

  private static volatile SessionSpecifics[] _emptyArray;
  public static SessionSpecifics[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionSpecifics[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional string session_tag = 1;
  public String sessionTag;

  // optional .beltedor.SessionHeader header = 2;
  public SessionHeader header;

  // optional .beltedor.SessionTab tab = 3;
  public SessionTab tab;

  // optional int32 tab_node_id = 4;
  public Integer tabNodeId;

  public SessionSpecifics() {
    clear();
  }

  public SessionSpecifics clear() {
    sessionTag = null;
    header = null;
    tab = null;
    tabNodeId = null;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.sessionTag != null) {
      output.writeString(1, this.sessionTag);
    }
    if (this.header != null) {
      // writeMessage prefixes the nested header with its length, so the header's own size
      // computation must match what its writeTo emits.
      output.writeMessage(2, this.header);
    }
    if (this.tab != null) {
      output.writeMessage(3, this.tab);
    }
    if (this.tabNodeId != null) {
      output.writeInt32(4, this.tabNodeId);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.sessionTag != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionTag);
    }
    if (this.header != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.header);
    }
    if (this.tab != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.tab);
    }
    if (this.tabNodeId != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.tabNodeId);
    }
    return size;
  }

  @Override
  public SessionSpecifics mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unrecognised fields are kept and written again by super.writeTo; a false return
          // signals an end-group tag, which ends this message.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          this.sessionTag = input.readString();
          break;
        }
        // Tag 18 is field 2, length-delimited. An existing header is merged into rather than
        // replaced, so a second header entry on the wire appends its windows to the first and
        // overwrites whichever scalars it sets.
        case 18: {
          if (this.header == null) {
            this.header = new beltedor.SessionHeader();
          }
          input.readMessage(this.header);
          break;
        }
        case 26: {
          // The same merge rule applies to tab: a repeated tab entry updates the tab already
          // parsed instead of starting a fresh one.
          if (this.tab == null) {
            this.tab = new beltedor.SessionTab();
          }
          input.readMessage(this.tab);
          break;
        }
        case 32: {
          // tabNodeId is stored exactly as read, with no range check, unlike the enum-like fields
          // of the nested messages.
          this.tabNodeId = input.readInt32();
          break;
        }
      }
    }
  }

  public static SessionSpecifics parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    // Parses one complete byte array into a fresh instance; malformed data surfaces as
    // InvalidProtocolBufferNanoException.
    return MessageNano.mergeFrom(new SessionSpecifics(), data);
  }

  public static SessionSpecifics parseFrom(
      CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionSpecifics().mergeFrom(input);
  }
}
