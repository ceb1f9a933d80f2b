/*
 * Holds one message with two string fields and two nested-message fields, and converts it to and
 * from the protobuf wire format. writeTo and computeSerializedSize walk the same fields in
 * field-number order and skip any that are null, so the reported size matches the bytes written.
 * mergeFrom reads tags back into the same fields, and the superclass handles stored unknown fields
 * last.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class SyncedNotification extends ExtendableMessageNano<SyncedNotification> {
  private static volatile SyncedNotification[] _emptyArray;
  public MapData clientData;
  public SyncedNotificationCreator creator;
  public String externalId;
  public String type;
  
  public static SyncedNotification[] emptyArray()
  {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null) {
          _emptyArray = new SyncedNotification[0];
        }
      }
    }
    return _emptyArray;
  }
  
  public SyncedNotification()
  {
    clear();
  }
  
  public SyncedNotification clear()
  {
    this.type = null;
    this.externalId = null;
    this.creator = null;
    this.clientData = null;
    this.unknownFieldData = null;
    this.cachedSize = -1;
    return this;
  }
  
  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    // Fields 1 to 4 are written in number order; a null field writes nothing, so null is how a
    // field is left out of the output.
    if (this.type != null) {
      output.writeString(1, this.type);
    }
    if (this.externalId != null) {
      output.writeString(2, this.externalId);
    }
    if (this.creator != null) {
      output.writeMessage(3, this.creator);
    }
    if (this.clientData != null) {
      output.writeMessage(4, this.clientData);
    }
    super.writeTo(output);
  }
  
  protected int computeSerializedSize()
  {
    // Starting from the superclass size counts the stored unknown fields, which keeps the total in
    // step with writeTo, since writeTo also ends with super.writeTo.
    int size = super.computeSerializedSize();
    if (this.type != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.type);
    }
    if (this.externalId != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.externalId);
    }
    if (this.creator != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.creator);
    }
    if (this.clientData != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.clientData);
    }
    return size;
  }
  
  public SyncedNotification mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    for (;;)
    {
      int tag = input.readTag();
      // Each case tag is the field number shifted left by three plus wire type 2 for
      // length-delimited data; for example, field 3 gives 3*8+2 = 26. The default case falls
      // through to case 0 and returns when storeUnknownField reports an end-group tag.
      switch (tag)
      {
      default: 
        if (storeUnknownField(input, tag)) {
          continue;
        }
      case 0: 
        return this;
      case 10: 
        this.type = input.readString();
        break;
      case 18: 
        this.externalId = input.readString();
        break;
      case 26: 
        // An existing nested message is reused, so a second occurrence of field 3 merges into it
        // instead of replacing it, while a repeated string field simply overwrites.
        if (this.creator == null) {
          this.creator = new SyncedNotificationCreator();
        }
        input.readMessage(this.creator);
        break;
      case 34: 
        if (this.clientData == null) {
          this.clientData = new MapData();
        }
        input.readMessage(this.clientData);
      }
    }
  }
  
  public static SyncedNotification parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new SyncedNotification(), data);
  }
  
  public static SyncedNotification parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new SyncedNotification().mergeFrom(input);
  }
}
