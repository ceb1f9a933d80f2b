/*
 * Holds a value of one of several kinds (boolean, 32-bit integer, double, string, nested list or
 * map) as a protocol buffer nano message and converts it to and from the wire format. Nothing here
 * enforces that only one kind is set: every non-null field is written, and every recognised tag
 * read is stored. ListData and MapData travel as length-delimited sub-messages, and reading merges
 * into any instance already present.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Data extends ExtendableMessageNano<Data> {
    private static volatile Data[] _emptyArray;
    public Boolean booleanValue;
    /**
     * Carries a Java Double, written as a fixed eight-byte field 3.
     */
    public Double floatValue;
    public Integer intValue;
    public ListData listValue;
    public MapData mapValue;
    public String stringValue;

    public static Data[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Data[0];
                }
            }
        }
        return _emptyArray;
    }

    public Data() {
        clear();
    }

    /**
     * Sets every value to null, so no kind is set, and -1 forces the size to be recomputed.
     */
    public Data clear() {
        this.booleanValue = null;
        this.intValue = null;
        this.floatValue = null;
        this.stringValue = null;
        this.listValue = null;
        this.mapValue = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.booleanValue != null) {
            output.writeBool(1, this.booleanValue.booleanValue());
        }
        if (this.intValue != null) {
            output.writeInt32(2, this.intValue.intValue());
        }
        if (this.floatValue != null) {
            output.writeDouble(3, this.floatValue.doubleValue());
        }
        if (this.stringValue != null) {
            output.writeString(4, this.stringValue);
        }
        if (this.listValue != null) {
            // writeMessage prefixes the nested message with its byte length, taken from that
            // message's own serialized size.
            output.writeMessage(5, this.listValue);
        }
        if (this.mapValue != null) {
            output.writeMessage(6, this.mapValue);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.booleanValue != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.booleanValue.booleanValue());
        }
        if (this.intValue != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.intValue.intValue());
        }
        if (this.floatValue != null) {
            size += CodedOutputByteBufferNano.computeDoubleSize(3, this.floatValue.doubleValue());
        }
        if (this.stringValue != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.stringValue);
        }
        if (this.listValue != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.listValue);
        }
        if (this.mapValue != null) {
            // The final field is added in the return, which gives the same total as adding it
            // first.
            return size + CodedOutputByteBufferNano.computeMessageSize(6, this.mapValue);
        }
        return size;
    }

    public Data mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 8 is field 1 varint, 16 is field 2 varint and 25 is field 3 fixed 64-bit. Tags
            // 34, 42 and 50 are fields 4, 5 and 6, all length-delimited. A tag of 0 ends the
            // input.
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                this.booleanValue = Boolean.valueOf(input.readBool());
            } else if (tag == 16) {
                this.intValue = Integer.valueOf(input.readInt32());
            } else if (tag == 25) {
                this.floatValue = Double.valueOf(input.readDouble());
            } else if (tag == 34) {
                this.stringValue = input.readString();
            } else if (tag == 42) {
                // A nested list seen twice is merged into the same instance rather than replaced;
                // the map at tag 50 is handled the same way.
                if (this.listValue == null) {
                    this.listValue = new ListData();
                }
                input.readMessage(this.listValue);
            } else if (tag == 50) {
                if (this.mapValue == null) {
                    this.mapValue = new MapData();
                }
                input.readMessage(this.mapValue);
            } else if (!storeUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }

    public static Data parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Data(), data);
    }

    public static Data parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new Data().mergeFrom(input);
    }
}
