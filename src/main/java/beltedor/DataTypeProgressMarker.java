/*
 * A nano protobuf message with six optional fields, where null means a field is absent. writeTo
 * and computeSerializedSize walk the fields in the same order and skip nulls, then add the unknown
 * fields the superclass keeps. mergeFrom reads tags until the input ends and merges nested
 * messages into any instances already present. parseFrom fills a fresh instance through mergeFrom.
 * clear resets every field and the cached size, so the constructor and reuse both start from an
 * empty message.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class DataTypeProgressMarker extends ExtendableMessageNano<DataTypeProgressMarker> {

  private static volatile DataTypeProgressMarker[] _emptyArray;
  /**
   * Lazily creates one shared zero-length array with double-checked locking; the volatile field
   * lets other threads see the published array without taking the lock again.
   */
  public static DataTypeProgressMarker[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new DataTypeProgressMarker[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional int32 data_type_id = 1;
  public Integer dataTypeId;

  // optional bytes token = 2;
  public byte[] token;

  // optional int64 timestamp_token_for_migration = 3;
  public Long timestampTokenForMigration;

  // optional string notification_hint = 4;
  public String notificationHint;

  // optional .beltedor.GetUpdateTriggers get_update_triggers = 5;
  public GetUpdateTriggers getUpdateTriggers;

  // optional .beltedor.GarbageCollectionDirective gc_directive = 6;
  public GarbageCollectionDirective gcDirective;

  public DataTypeProgressMarker() {
    clear();
  }

  public DataTypeProgressMarker clear() {
    dataTypeId = null;
    token = null;
    timestampTokenForMigration = null;
    notificationHint = null;
    getUpdateTriggers = null;
    gcDirective = null;
    unknownFieldData = null;
    // -1 marks the cached size as not yet computed, so a size taken before the fields were cleared
    // is not reused.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.dataTypeId != null) {
      output.writeInt32(1, this.dataTypeId);
    }
    if (this.token != null) {
      output.writeBytes(2, this.token);
    }
    if (this.timestampTokenForMigration != null) {
      output.writeInt64(3, this.timestampTokenForMigration);
    }
    if (this.notificationHint != null) {
      output.writeString(4, this.notificationHint);
    }
    if (this.getUpdateTriggers != null) {
      output.writeMessage(5, this.getUpdateTriggers);
    }
    if (this.gcDirective != null) {
      output.writeMessage(6, this.gcDirective);
    }
    // Unknown fields stored during parsing are written after the known ones, so data from
    // unrecognised fields survives a parse-and-write round trip.
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // Starting from the superclass size counts the stored unknown fields, keeping this total equal
    // to the bytes writeTo emits.
    int size = super.computeSerializedSize();
    if (this.dataTypeId != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.dataTypeId);
    }
    if (this.token != null) {
      size += CodedOutputByteBufferNano.computeBytesSize(2, this.token);
    }
    if (this.timestampTokenForMigration != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(3, this.timestampTokenForMigration);
    }
    if (this.notificationHint != null) {
      size += CodedOutputByteBufferNano.computeStringSize(4, this.notificationHint);
    }
    if (this.getUpdateTriggers != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(5, this.getUpdateTriggers);
    }
    if (this.gcDirective != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(6, this.gcDirective);
    }
    return size;
  }

  @Override
  public DataTypeProgressMarker mergeFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // Each tag is the field number shifted left by three plus the wire type: 8 is field 1 as a
      // varint (1<<3|0), 18 is field 2 length-delimited (2<<3|2), and 50 is field 6 (6<<3|2); 0
      // means the input has ended.
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unrecognised tags are kept for re-serialization; a false result stops parsing and
          // returns the message as filled so far.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          // When a scalar field appears more than once, the last value read wins.
          this.dataTypeId = input.readInt32();
          break;
        }
        case 18: {
          this.token = input.readBytes();
          break;
        }
        case 24: {
          this.timestampTokenForMigration = input.readInt64();
          break;
        }
        case 34: {
          this.notificationHint = input.readString();
          break;
        }
        case 42: {
          // Reusing an existing instance merges a repeated occurrence of field 5 into the earlier
          // one instead of replacing it.
          if (this.getUpdateTriggers == null) {
            this.getUpdateTriggers = new GetUpdateTriggers();
          }
          input.readMessage(this.getUpdateTriggers);
          break;
        }
        case 50: {
          if (this.gcDirective == null) {
            this.gcDirective = new GarbageCollectionDirective();
          }
          input.readMessage(this.gcDirective);
          break;
        }
      }
    }
  }

  /**
   * Reads the whole array as one message; malformed bytes surface as
   * InvalidProtocolBufferNanoException.
   */
  public static DataTypeProgressMarker parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new DataTypeProgressMarker(), data);
  }

  public static DataTypeProgressMarker parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new DataTypeProgressMarker().mergeFrom(input);
  }
}
