/*
 * Wraps two optional nested messages, an EncryptedData under field 1 and a PasswordSpecificsData
 * under field 2, and converts them to and from the protocol buffer wire format. writeTo and
 * computeSerializedSize must cover the same fields so that the computed size matches the bytes
 * written. mergeFrom merges into nested instances that already exist and keeps unrecognized fields
 * for writeTo to append.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class PasswordSpecifics extends
    ExtendableMessageNano<PasswordSpecifics> {

  private static volatile PasswordSpecifics[] _emptyArray;
  /**
   * Returns one shared zero-length array, created once under double-checked locking on the
   * volatile field.
   */
  public static PasswordSpecifics[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new PasswordSpecifics[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional .beltedor.EncryptedData encrypted = 1;
  public EncryptedData encrypted;

  // optional .beltedor.PasswordSpecificsData client_only_encrypted_data = 2;
  public PasswordSpecificsData clientOnlyEncryptedData;

  public PasswordSpecifics() {
    clear();
  }

  public PasswordSpecifics clear() {
    encrypted = null;
    clientOnlyEncryptedData = null;
    unknownFieldData = null;
    // -1 forces the size to be recomputed after clearing.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // A null field is left off the wire entirely.
    if (encrypted != null) {
      output.writeMessage(1, encrypted);
    }
    if (clientOnlyEncryptedData != null) {
      output.writeMessage(2, clientOnlyEncryptedData);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (encrypted != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, encrypted);
    }
    if (clientOnlyEncryptedData != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, clientOnlyEncryptedData);
    }
    return size;
  }

  @Override
  public PasswordSpecifics mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // False means an end-group tag was read, so this message ends here.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // 10 is field 1 with wire type 2 (1 * 8 + 2), and 18 below is field 2 (2 * 8 + 2). Both
        // carry length-delimited nested messages.
        case 10: {
          if (encrypted == null) {
            encrypted = new EncryptedData();
          }
          input.readMessage(encrypted);
          break;
        }
        case 18: {
          if (clientOnlyEncryptedData == null) {
            clientOnlyEncryptedData = new PasswordSpecificsData();
          }
          input.readMessage(clientOnlyEncryptedData);
          break;
        }
      }
    }
  }

  /**
   * Malformed bytes raise InvalidProtocolBufferNanoException.
   */
  public static PasswordSpecifics parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new PasswordSpecifics(), data);
  }

  public static PasswordSpecifics parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new PasswordSpecifics().mergeFrom(input);
  }
}
