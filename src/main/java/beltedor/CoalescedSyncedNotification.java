/*
 * Holds one record that groups repeated SyncedNotification entries under a key and app id, with
 * optional render info, read state, priority, timestamps and version counters, and converts it to
 * and from the protocol buffer wire format. The constructor calls clear(), so all fields start
 * unset. writeTo emits only non-null fields in ascending field order, and computeSerializedSize
 * must add up exactly the same fields. mergeFrom reads tags until the input ends, merging into
 * what the instance already holds; unrecognized fields are kept by the base class and written back
 * by super.writeTo.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class CoalescedSyncedNotification extends
    ExtendableMessageNano<CoalescedSyncedNotification> {

  /**
   * mergeFrom keeps only 1 to 4 for readState and only 1 to 3 for priority, so these numbers bound
   * what parsing accepts; writeTo does no such check and sends any int assigned directly.
   */
  public static final int INVISIBLE = 1;
  public static final int READ = 2;
  public static final int DISMISSED = 3;
  public static final int SEEN = 4;
  public static final int HIGH = 3;
  public static final int UNREAD = 1;
  public static final int LOW = 2;

  private static volatile CoalescedSyncedNotification[] _emptyArray;
  /**
   * Returns one shared zero-length array. It is built on first use under the library's lazy-init
   * lock, and the second null check inside the lock stops two racing callers from each creating
   * one. The volatile field makes the published array visible to other threads.
   */
  public static CoalescedSyncedNotification[] emptyArray() {
    // Generated lazily.
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new CoalescedSyncedNotification[0];
        }
      }
    }
    return _emptyArray;
  }

  public String key;

  public String appId;

  public SyncedNotification[] notification;

  public SyncedNotificationRenderInfo renderInfo;

  /**
   * Boxed so that null means absent and writeTo skips it; the same holds for every other Integer,
   * Long and String field here.
   */
  public Integer readState;

  public Long creationTimeMsec;

  public Integer priority;

  public String userActionToken;

  public Long lastModifiedVersion;

  public Long sortVersion;

  public CoalescedSyncedNotification() {
    clear();
  }

  /**
   * Sets cachedSize to -1 so the next size query recomputes rather than reusing a stale value; the
   * repeated field gets the shared empty array instead of null, and this is returned for chaining.
   */
  public CoalescedSyncedNotification clear() {
    key = null;
    appId = null;
    notification = SyncedNotification.emptyArray();
    renderInfo = null;
    readState = null;
    creationTimeMsec = null;
    priority = null;
    userActionToken = null;
    lastModifiedVersion = null;
    sortVersion = null;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.key != null) {
      output.writeString(1, this.key);
    }
    if (this.appId != null) {
      output.writeString(2, this.appId);
    }
    if (this.notification != null && this.notification.length > 0) {
      for (int i = 0; i < this.notification.length; i++) {
        SyncedNotification element = this.notification[i];
        if (element != null) {
          output.writeMessage(3, element);
        }
      }
    }
    if (this.renderInfo != null) {
      output.writeMessage(4, this.renderInfo);
    }
    if (this.readState != null) {
      output.writeInt32(5, this.readState);
    }
    if (this.creationTimeMsec != null) {
      output.writeUInt64(6, this.creationTimeMsec);
    }
    if (this.priority != null) {
      output.writeInt32(7, this.priority);
    }
    if (this.userActionToken != null) {
      output.writeString(8, this.userActionToken);
    }
    if (this.lastModifiedVersion != null) {
      output.writeUInt64(9, this.lastModifiedVersion);
    }
    if (this.sortVersion != null) {
      output.writeUInt64(10, this.sortVersion);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // Starts from the base class's size for unknown fields and extensions, then adds tag plus
    // payload for each field writeTo would emit; any mismatch makes the reported size disagree
    // with the bytes written.
    int size = super.computeSerializedSize();
    if (this.key != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
    }
    if (this.appId != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.appId);
    }
    if (this.notification != null && this.notification.length > 0) {
      for (int i = 0; i < this.notification.length; i++) {
        SyncedNotification element = this.notification[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(3, element);
        }
      }
    }
    if (this.renderInfo != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.renderInfo);
    }
    if (this.readState != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, this.readState);
    }
    if (this.creationTimeMsec != null) {
      size += CodedOutputByteBufferNano.computeUInt64Size(6, this.creationTimeMsec);
    }
    if (this.priority != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(7, this.priority);
    }
    if (this.userActionToken != null) {
      size += CodedOutputByteBufferNano.computeStringSize(8, this.userActionToken);
    }
    if (this.lastModifiedVersion != null) {
      size += CodedOutputByteBufferNano.computeUInt64Size(9, this.lastModifiedVersion);
    }
    if (this.sortVersion != null) {
      size += CodedOutputByteBufferNano.computeUInt64Size(10, this.sortVersion);
    }
    return size;
  }

  @Override
  public CoalescedSyncedNotification mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      // A tag is the field number shifted left three bits plus the wire type: 10 is field 1
      // length-delimited, 40 is field 5 varint, 72 is field 9 varint. Zero means the input is
      // exhausted.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // A false return, as for an end-group tag, ends this message's parse.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          this.key = input.readString();
          break;
        }
        case 18: {
          this.appId = input.readString();
          break;
        }
        case 26: {
          // Counts the consecutive field-3 entries ahead. Example: with 2 notifications held and 3
          // on the wire, newArray has length 5, indices 0 and 1 are copied and 2 to 4 are parsed,
          // so repeated merges append.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
          int i = this.notification == null ? 0 : this.notification.length;
          SyncedNotification[] newArray = new SyncedNotification[i + arrayLength];
          if (i != 0) {
            System.arraycopy(this.notification, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new SyncedNotification();
            input.readMessage(newArray[i]);
            // Consumes the next entry's tag, already known to be 26 from the count; the last entry
            // skips it because the outer loop reads the following tag.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new SyncedNotification();
          input.readMessage(newArray[i]);
          this.notification = newArray;
          break;
        }
        case 34: {
          // An existing renderInfo is merged into rather than replaced, so its earlier fields
          // survive unless the new bytes overwrite them.
          if (this.renderInfo == null) {
            this.renderInfo = new SyncedNotificationRenderInfo();
          }
          input.readMessage(this.renderInfo);
          break;
        }
        case 40: {
          int value = input.readInt32();
          // Other values are read and dropped, leaving readState at its previous value, possibly
          // null.
          switch (value) {
            case 1:
            case 2:
            case 3:
            case 4:
              this.readState = value;
              break;
          }
          break;
        }
        case 48: {
          this.creationTimeMsec = input.readUInt64();
          break;
        }
        case 56: {
          int value = input.readInt32();
          // Likewise, values outside 1 to 3 leave priority unchanged.
          switch (value) {
            case 1:
            case 2:
            case 3:
              this.priority = value;
              break;
          }
          break;
        }
        case 66: {
          this.userActionToken = input.readString();
          break;
        }
        case 72: {
          this.lastModifiedVersion = input.readUInt64();
          break;
        }
        case 80: {
          this.sortVersion = input.readUInt64();
          break;
        }
      }
    }
  }

  public static CoalescedSyncedNotification parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new CoalescedSyncedNotification(), data);
  }

  public static CoalescedSyncedNotification parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new CoalescedSyncedNotification().mergeFrom(input);
  }
}
