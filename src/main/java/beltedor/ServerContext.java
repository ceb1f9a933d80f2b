/*
 * Bundles an optional RenderContext, an optional AppList message and a view id string, and
 * converts them to and from the protocol buffer wire format. The two nested messages are written
 * as length-delimited fields whose lengths come from their own serialized sizes, and mergeFrom
 * reads them into any instances already present. Absent fields are null and are skipped when
 * writing and sizing.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ServerContext extends
    ExtendableMessageNano<ServerContext> {

  private static volatile ServerContext[] _emptyArray;
  public static ServerContext[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ServerContext[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional .beltedor.RenderContext render_context = 1;
  public RenderContext renderContext;

  // optional .beltedor.AppList app_list = 2;
  public AppList appList;

  // optional string view_id = 3;
  public String viewId;

  public ServerContext() {
    clear();
  }

  public ServerContext clear() {
    renderContext = null;
    appList = null;
    viewId = null;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (renderContext != null) {
      // writeMessage writes the tag, then the nested message's serialized size, then its bytes, so
      // the nested computeSerializedSize must match what its writeTo emits.
      output.writeMessage(1, renderContext);
    }
    if (appList != null) {
      output.writeMessage(2, appList);
    }
    if (viewId != null) {
      output.writeString(3, viewId);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (renderContext != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(1, renderContext);
    }
    if (appList != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeMessageSize(2, appList);
    }
    if (viewId != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(3, viewId);
    }
    return size;
  }

  @Override
  public ServerContext mergeFrom(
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
          // An existing RenderContext is reused, so a second field-1 entry merges into it: fields
          // set in the new entry replace earlier ones and the rest are kept.
          if (renderContext == null) {
            renderContext = new RenderContext();
          }
          input.readMessage(renderContext);
          break;
        }
        case 18: {
          // The same reuse applies to appList, so repeated field-2 entries merge into one AppList
          // rather than replacing it.
          if (appList == null) {
            appList = new AppList();
          }
          input.readMessage(appList);
          break;
        }
        case 26: {
          // Tag 26 is field 3, length-delimited; a later viewId replaces an earlier one.
          viewId = input.readString();
          break;
        }
      }
    }
  }

  public static ServerContext parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // Throws InvalidProtocolBufferNanoException when the bytes, including any nested message
    // bytes, are not a valid message.
    return MessageNano.mergeFrom(new ServerContext(), data);
  }

  public static ServerContext parseFrom(
          CodedInputByteBufferNano input)
      throws IOException {
    return new ServerContext().mergeFrom(input);
  }
}
