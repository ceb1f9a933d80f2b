/*
 * Defines a nano protocol-buffer message for the server's reply, with a nested Error message, and
 * converts both to and from the wire format. Callers build an instance with the constructor or
 * parseFrom, read or set the public fields, and serialize through the MessageNano runtime, which
 * calls computeSerializedSize and writeTo. Each class writes only non-null fields in field-number
 * order, and the superclass writes preserved unknown fields last. mergeFrom loops over tags until
 * end of input, merges nested messages into existing instances, appends to repeated int arrays in
 * both packed and unpacked form, and drops enum values outside the accepted sets.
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

public final class ClientToServerResponse extends
    ExtendableMessageNano<ClientToServerResponse> {

  /**
   * Shared zero-length array handed out by emptyArray. It is volatile so the unlocked null test in
   * emptyArray sees a fully published array.
   */
  private static volatile ClientToServerResponse[] _emptyArray;
  public static ClientToServerResponse[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      // Lock shared by all nano messages. The second null check inside it keeps two threads that
      // both saw null from each creating an array.
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ClientToServerResponse[0];
        }
      }
    }
    return _emptyArray;
  }
  /**
   * Nested message carried in field 13 of the outer response. It follows the same clear, write,
   * size and merge pattern as the outer class.
   */
  public static final class Error extends
      ExtendableMessageNano<Error> {

    private static volatile Error[] _emptyArray;
    public static Error[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Error[0];
          }
        }
      }
      return _emptyArray;
    }
    /**
     * Boxed so that null means absent. Only non-null values are written, so an explicit 0 still
     * reaches the wire. mergeFrom sets it only for 0 through 11 or 100.
     */
    public Integer errorType;

    public String errorDescription;

    public String url;

    /**
     * mergeFrom accepts only 0 through 5 for this field and silently drops any other value.
     */
    public Integer action;

    /**
     * Never null after clear or the constructor. It starts as the shared empty constant, which
     * mergeFrom replaces with a new array instead of writing into it.
     */
    public int[] errorDataTypeIds;

    public Error() {
      clear();
    }

    /**
     * Resets every field to its absent state so the instance can be reused. A cachedSize of -1
     * tells the runtime that the serialized size must be recomputed.
     */
    public Error clear() {
      errorType = null;
      errorDescription = null;
      url = null;
      action = null;
      errorDataTypeIds = WireFormatNano.EMPTY_INT_ARRAY;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    /**
     * The repeated ids go out unpacked, with one field-5 tag per element, even though mergeFrom
     * also accepts the packed form.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (this.errorType != null) {
        output.writeInt32(1, this.errorType);
      }
      if (this.errorDescription != null) {
        output.writeString(2, this.errorDescription);
      }
      if (this.url != null) {
        output.writeString(3, this.url);
      }
      if (this.action != null) {
        output.writeInt32(4, this.action);
      }
      if (this.errorDataTypeIds != null && this.errorDataTypeIds.length > 0) {
        for (int i = 0; i < this.errorDataTypeIds.length; i++) {
          output.writeInt32(5, this.errorDataTypeIds[i]);
        }
      }
      // Appends unknown fields kept by storeUnknownField, so they survive a parse-and-write round
      // trip.
      super.writeTo(output);
    }

    /**
     * Must match writeTo byte for byte, because the runtime sizes buffers from this result.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.errorType != null) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.errorType);
      }
      if (this.errorDescription != null) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.errorDescription);
      }
      if (this.url != null) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.url);
      }
      if (this.action != null) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, this.action);
      }
      if (this.errorDataTypeIds != null && this.errorDataTypeIds.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < this.errorDataTypeIds.length; i++) {
          dataSize += CodedOutputByteBufferNano
              .computeInt32SizeNoTag(this.errorDataTypeIds[i]);
        }
        size += dataSize;
        // Adds one tag byte per element, since field 5 with wire type 0 encodes as tag 40, which
        // fits in one varint byte. Example: ids {3, 300} give a dataSize of 1 + 2 = 3, plus 2 tag
        // bytes, for 5 in all. A negative id costs 10 bytes.
        size += 1 * this.errorDataTypeIds.length;
      }
      return size;
    }

    /**
     * Reads tags until tag 0, which marks end of input. Each tag is the field number times 8 plus
     * the wire type: 8 is field 1 as a varint, 18 and 26 are fields 2 and 3 length-delimited, 32
     * is field 4, 40 is field 5 unpacked and 42 is field 5 packed. Calling it on a populated
     * instance merges: scalars are overwritten and the id array is extended.
     */
    @Override
    public Error mergeFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Unrecognized tags are kept in unknownFieldData. A false return ends the merge early
            // and returns this instance as it stands.
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            int rawValue = input.readInt32();
            // Values outside the accepted set are consumed but dropped, which leaves any earlier
            // errorType unchanged.
            switch (rawValue) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 100:
                this.errorType = rawValue;
                break;
            }
            break;
          }
          case 18: {
            this.errorDescription = input.readString();
            break;
          }
          case 26: {
            this.url = input.readString();
            break;
          }
          case 32: {
            int rawValue = input.readInt32();
            switch (rawValue) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
                this.action = rawValue;
                break;
            }
            break;
          }
          case 40: {
            // Counts how many consecutive entries with tag 40 lie ahead, including the current
            // one, without moving the read position. Example: an existing length of 2 and three
            // such entries give a new array of 5. Slots 2 and 3 each read a value and then consume
            // the following tag 40. Slot 4 reads only the value, so the outer readTag sees the
            // next different tag.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 40);
            int i = this.errorDataTypeIds == null ? 0 : this.errorDataTypeIds.length;
            int[] newArray = new int[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.errorDataTypeIds, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; ++i) {
              newArray[i] = input.readInt32();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readInt32();
            this.errorDataTypeIds = newArray;
            break;
          }
          case 42: {
            // In packed form, a byte length is followed by back-to-back varints. The limit
            // confines reads to that run. The first pass only counts values; then the position is
            // rewound and a second pass fills the array. Example: a length of 3 covering varints
            // 1, 2 and 3 counts 3 values.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = 0;
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
              input.readInt32();
              arrayLength++;
            }
            input.rewindToPosition(startPos);
            int i = this.errorDataTypeIds == null ? 0 : this.errorDataTypeIds.length;
            int[] newArray = new int[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.errorDataTypeIds, 0, newArray, 0, i);
            }
            for (; i < newArray.length; ++i) {
              newArray[i] = input.readInt32();
            }
            this.errorDataTypeIds = newArray;
            // Restores the outer limit returned by pushLimit, so the rest of the message can be
            // read.
            input.popLimit(limit);
            break;
          }
        }
      }
    }

    /**
     * Parses a complete byte array into a fresh instance. Malformed data surfaces as
     * InvalidProtocolBufferNanoException.
     */
    public static Error parseFrom(
        byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Error(), data);
    }

    /**
     * Reads from the given input until tag 0 or until storeUnknownField declines a tag. The caller
     * is responsible for positioning the input.
     */
    public static Error parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new Error()
               .mergeFrom(input);
    }
  }

  /**
   * Each nested message field is null when absent and is created the first time its tag is seen in
   * mergeFrom.
   */
  public CommitResponse commit;

  public GetUpdatesResponse getUpdates;

  public AuthenticateResponse authenticate;

  /**
   * Accepts the same value set as Error.errorType, 0 through 11 and 100; other values are
   * discarded on read.
   */
  public Integer errorCode;

  public String errorMessage;

  public String storeBirthday;

  public ClientCommand clientCommand;

  public ProfilingData profilingData;

  public ClearUserDataResponse clearUserData;

  public GetUpdatesMetadataResponse streamMetadata;

  public GetUpdatesStreamingResponse streamData;

  /**
   * Field 12 is written unpacked with tag 96 and is read in both unpacked (96) and packed (98)
   * form.
   */
  public int[] migratedDataTypeId;

  public Error error;

  public ChipBag newBagOfChips;

  public ClientToServerResponse() {
    clear();
  }

  /**
   * Drops nested message references rather than clearing those objects, so any instance obtained
   * earlier keeps its contents.
   */
  public ClientToServerResponse clear() {
    commit = null;
    getUpdates = null;
    authenticate = null;
    errorCode = null;
    errorMessage = null;
    storeBirthday = null;
    clientCommand = null;
    profilingData = null;
    clearUserData = null;
    streamMetadata = null;
    streamData = null;
    migratedDataTypeId = WireFormatNano.EMPTY_INT_ARRAY;
    error = null;
    newBagOfChips = null;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }

  /**
   * Writes fields 1 through 14 in order and skips null ones. writeMessage length-prefixes each
   * nested message.
   */
  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws IOException {
    if (this.commit != null) {
      output.writeMessage(1, this.commit);
    }
    if (this.getUpdates != null) {
      output.writeMessage(2, this.getUpdates);
    }
    if (this.authenticate != null) {
      output.writeMessage(3, this.authenticate);
    }
    if (this.errorCode != null) {
      output.writeInt32(4, this.errorCode);
    }
    if (this.errorMessage != null) {
      output.writeString(5, this.errorMessage);
    }
    if (this.storeBirthday != null) {
      output.writeString(6, this.storeBirthday);
    }
    if (this.clientCommand != null) {
      output.writeMessage(7, this.clientCommand);
    }
    if (this.profilingData != null) {
      output.writeMessage(8, this.profilingData);
    }
    if (this.clearUserData != null) {
      output.writeMessage(9, this.clearUserData);
    }
    if (this.streamMetadata != null) {
      output.writeMessage(10, this.streamMetadata);
    }
    if (this.streamData != null) {
      output.writeMessage(11, this.streamData);
    }
    if (this.migratedDataTypeId != null && this.migratedDataTypeId.length > 0) {
      for (int i = 0; i < this.migratedDataTypeId.length; i++) {
        output.writeInt32(12, this.migratedDataTypeId[i]);
      }
    }
    if (this.error != null) {
      output.writeMessage(13, this.error);
    }
    if (this.newBagOfChips != null) {
      output.writeMessage(14, this.newBagOfChips);
    }
    super.writeTo(output);
  }

  /**
   * Must agree with writeTo. Each nested message size includes its tag and length prefix.
   */
  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.commit != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.commit);
    }
    if (this.getUpdates != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.getUpdates);
    }
    if (this.authenticate != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.authenticate);
    }
    if (this.errorCode != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.errorCode);
    }
    if (this.errorMessage != null) {
      size += CodedOutputByteBufferNano.computeStringSize(5, this.errorMessage);
    }
    if (this.storeBirthday != null) {
      size += CodedOutputByteBufferNano.computeStringSize(6, this.storeBirthday);
    }
    if (this.clientCommand != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(7, this.clientCommand);
    }
    if (this.profilingData != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(8, this.profilingData);
    }
    if (this.clearUserData != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(9, this.clearUserData);
    }
    if (this.streamMetadata != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(10, this.streamMetadata);
    }
    if (this.streamData != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(11, this.streamData);
    }
    if (this.migratedDataTypeId != null && this.migratedDataTypeId.length > 0) {
      int dataSize = 0;
      for (int i = 0; i < this.migratedDataTypeId.length; i++) {
        dataSize += CodedOutputByteBufferNano
            .computeInt32SizeNoTag(this.migratedDataTypeId[i]);
      }
      size += dataSize;
      // Field 12 with wire type 0 gives tag 96, which is still a single varint byte, so each
      // element adds one byte to its value size.
      size += 1 * this.migratedDataTypeId.length;
    }
    if (this.error != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(13, this.error);
    }
    if (this.newBagOfChips != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(14, this.newBagOfChips);
    }
    return size;
  }

  @Override
  public ClientToServerResponse mergeFrom(
          CodedInputByteBufferNano input)
      throws IOException {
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
        // Tags 10 through 90 step by 8 and carry wire type 2 for fields 1 through 11. If a message
        // field is already set, readMessage merges the new bytes into that instance rather than
        // replacing it, so a field split across several occurrences combines.
        case 10: {
          if (this.commit == null) {
            this.commit = new CommitResponse();
          }
          input.readMessage(this.commit);
          break;
        }
        case 18: {
          if (this.getUpdates == null) {
            this.getUpdates = new GetUpdatesResponse();
          }
          input.readMessage(this.getUpdates);
          break;
        }
        case 26: {
          if (this.authenticate == null) {
            this.authenticate = new AuthenticateResponse();
          }
          input.readMessage(this.authenticate);
          break;
        }
        case 32: {
          // Values outside the accepted set are read and discarded, keeping any earlier errorCode.
          int rawValue = input.readInt32();
          switch (rawValue) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 100:
              this.errorCode = rawValue;
              break;
          }
          break;
        }
        case 42: {
          this.errorMessage = input.readString();
          break;
        }
        case 50: {
          this.storeBirthday = input.readString();
          break;
        }
        case 58: {
          if (this.clientCommand == null) {
            this.clientCommand = new ClientCommand();
          }
          input.readMessage(this.clientCommand);
          break;
        }
        case 66: {
          if (this.profilingData == null) {
            this.profilingData = new ProfilingData();
          }
          input.readMessage(this.profilingData);
          break;
        }
        case 74: {
          if (this.clearUserData == null) {
            this.clearUserData = new ClearUserDataResponse();
          }
          input.readMessage(this.clearUserData);
          break;
        }
        case 82: {
          if (this.streamMetadata == null) {
            this.streamMetadata = new GetUpdatesMetadataResponse();
          }
          input.readMessage(this.streamMetadata);
          break;
        }
        case 90: {
          if (this.streamData == null) {
            this.streamData = new GetUpdatesStreamingResponse();
          }
          input.readMessage(this.streamData);
          break;
        }
        case 96: {
          // Uses the same handling as Error field 5: it counts the run of unpacked tag-96 entries
          // and consumes each following tag except the last.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 96);
          int i = this.migratedDataTypeId == null ? 0 : this.migratedDataTypeId.length;
          int[] newArray = new int[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(this.migratedDataTypeId, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = input.readInt32();
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = input.readInt32();
          this.migratedDataTypeId = newArray;
          break;
        }
        case 98: {
          // Handles the packed form of field 12. It counts the values within the limit, rewinds,
          // and then fills the extended array.
          int length = input.readRawVarint32();
          int limit = input.pushLimit(length);
          int arrayLength = 0;
          int startPos = input.getPosition();
          while (input.getBytesUntilLimit() > 0) {
            input.readInt32();
            arrayLength++;
          }
          input.rewindToPosition(startPos);
          int i = this.migratedDataTypeId == null ? 0 : this.migratedDataTypeId.length;
          int[] newArray = new int[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(this.migratedDataTypeId, 0, newArray, 0, i);
          }
          for (; i < newArray.length; ++i) {
            newArray[i] = input.readInt32();
          }
          this.migratedDataTypeId = newArray;
          input.popLimit(limit);
          break;
        }
        // Tag 106 is field 13, length-delimited, and is parsed with the nested Error class,
        // merging into any existing Error.
        case 106: {
          if (this.error == null) {
            this.error = new Error();
          }
          input.readMessage(this.error);
          break;
        }
        case 114: {
          if (this.newBagOfChips == null) {
            this.newBagOfChips = new ChipBag();
          }
          input.readMessage(this.newBagOfChips);
          break;
        }
      }
    }
  }

  /**
   * Parses a full buffer into a fresh instance, so no earlier state is merged.
   */
  public static ClientToServerResponse parseFrom(
      byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new ClientToServerResponse(), data);
  }

  public static ClientToServerResponse parseFrom(
      CodedInputByteBufferNano input)
      throws IOException {
    return new ClientToServerResponse()
             .mergeFrom(input);
  }
}
