/*
 * Represents an action message with five single fields, one of them a nested message, and a
 * repeated string field, and converts it to and from the protobuf wire format. writeTo and
 * computeSerializedSize cover the same fields in field-number order and skip nulls, both for
 * single fields and for individual metaTag entries, which keeps the computed size equal to the
 * bytes written. mergeFrom appends each run of field-6 records to whatever metaTag already holds.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SyncedNotificationAction extends ExtendableMessageNano<SyncedNotificationAction> {
  private static volatile SyncedNotificationAction[] _emptyArray;
  public String accessibilityLabel;
  public SyncedNotificationImage icon;
  public String[] metaTag;
  public String requestData;
  public String text;
  public String url;
  
  public static SyncedNotificationAction[] emptyArray()
  {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null) {
          _emptyArray = new SyncedNotificationAction[0];
        }
      }
    }
    return _emptyArray;
  }
  
  public SyncedNotificationAction()
  {
    clear();
  }
  
  public SyncedNotificationAction clear()
  {
    this.text = null;
    this.icon = null;
    this.url = null;
    this.requestData = null;
    this.accessibilityLabel = null;
    // metaTag starts as a shared empty array rather than null, although writeTo,
    // computeSerializedSize and mergeFrom each also accept null.
    this.metaTag = WireFormatNano.EMPTY_STRING_ARRAY;
    this.unknownFieldData = null;
    this.cachedSize = -1;
    return this;
  }
  
  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.text != null) {
      output.writeString(1, this.text);
    }
    if (this.icon != null) {
      output.writeMessage(2, this.icon);
    }
    if (this.url != null) {
      output.writeString(3, this.url);
    }
    if (this.requestData != null) {
      output.writeString(4, this.requestData);
    }
    if (this.accessibilityLabel != null) {
      output.writeString(5, this.accessibilityLabel);
    }
    // Each non-null entry is written as its own field-6 record; null entries are dropped, and an
    // empty array writes nothing.
    if ((this.metaTag != null) && (this.metaTag.length > 0))
    {
      int index = 0;
      while (index < this.metaTag.length)
      {
        String str = this.metaTag[index];
        if (str != null) {
          output.writeString(6, str);
        }
        index += 1;
      }
    }
    super.writeTo(output);
  }
  
  protected int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.text != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.text);
    }
    if (this.icon != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.icon);
    }
    if (this.url != null) {
      size += CodedOutputByteBufferNano.computeStringSize(3, this.url);
    }
    if (this.requestData != null) {
      size += CodedOutputByteBufferNano.computeStringSize(4, this.requestData);
    }
    if (this.accessibilityLabel != null) {
      size += CodedOutputByteBufferNano.computeStringSize(5, this.accessibilityLabel);
    }
    int result = size;
    if (this.metaTag != null)
    {
      result = size;
      if (this.metaTag.length > 0)
      {
        int dataSize = 0;
        int dataCount = 0;
        int index = 0;
        for (;;)
        {
          result = size;
          if (index >= this.metaTag.length) {
            break;
          }
          String str = this.metaTag[index];
          int nextDataSize = dataSize;
          result = dataCount;
          if (str != null)
          {
            result = dataCount + 1;
            // For metaTag {"ab", null}, the entry "ab" adds one length byte plus two data bytes,
            // so dataSize is 3 and dataCount is 1, and the total grows by 3 + 1 = 4; the null
            // entry adds nothing, matching writeTo.
            nextDataSize = dataSize + CodedOutputByteBufferNano.computeStringSizeNoTag(str);
          }
          index += 1;
          dataSize = nextDataSize;
          dataCount = result;
        }
        // one tag byte per non-null element
        result = size + dataSize + dataCount * 1;
      }
    }
    return result;
  }
  
  public SyncedNotificationAction mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    for (;;)
    {
      int tag = input.readTag();
      switch (tag)
      {
      default: 
        // When storeUnknownField returns false for an end-group tag, control falls through to case
        // 0 and parsing stops.
        if (storeUnknownField(input, tag)) {
          continue;
        }
      case 0: 
        return this;
      case 10: 
        this.text = input.readString();
        break;
      case 18: 
        // An icon that is already present is merged into rather than replaced.
        if (this.icon == null) {
          this.icon = new SyncedNotificationImage();
        }
        input.readMessage(this.icon);
        break;
      case 26: 
        this.url = input.readString();
        break;
      case 34: 
        this.requestData = input.readString();
        break;
      case 42: 
        this.accessibilityLabel = input.readString();
        break;
      case 50: 
        // getRepeatedFieldArrayLength counts how many tag-50 records follow in a row and then
        // rewinds, so the values are read below.
        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
        // append the newly read values after the ones already present
        int index = this.metaTag == null ? 0 : this.metaTag.length;
        String[] newArray = new String[arrayLength + index];
        if (index != 0) {
          System.arraycopy(this.metaTag, 0, newArray, 0, index);
        }
        // Between values the loop consumes the next tag, already counted as 50. The last value is
        // read without a following readTag, so the outer loop sees the next real tag. With two old
        // entries and three new records, newArray has length 5, the loop fills indexes 2 and 3,
        // and index 4 is read last.
        while (index < newArray.length - 1)
        {
          newArray[index] = input.readString();
          input.readTag();
          index += 1;
        }
        newArray[index] = input.readString();
        this.metaTag = newArray;
      }
    }
  }
  
  public static SyncedNotificationAction parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new SyncedNotificationAction(), data);
  }
  
  public static SyncedNotificationAction parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new SyncedNotificationAction().mergeFrom(input);
  }
}
