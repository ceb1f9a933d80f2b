package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Holds a value in one of several typed fields. Nothing here keeps them exclusive: every non-null
 * field is written, and parsing may set several.
 */
public final class Data extends ExtendableMessageNano<Data> {
    private static volatile Data[] _emptyArray;
    public Boolean booleanValue;
    /**
     * Despite its name, this holds a double, written as a fixed 8-byte value in field 3.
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

    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        if (this.booleanValue != null) {
            codedOutputByteBufferNano.writeBool(1, this.booleanValue.booleanValue());
        }
        if (this.intValue != null) {
            codedOutputByteBufferNano.writeInt32(2, this.intValue.intValue());
        }
        if (this.floatValue != null) {
            codedOutputByteBufferNano.writeDouble(3, this.floatValue.doubleValue());
        }
        if (this.stringValue != null) {
            codedOutputByteBufferNano.writeString(4, this.stringValue);
        }
        // The nested list and map are length-delimited messages (tags 42 and 50), unlike the
        // groups in CommitResponse.
        if (this.listValue != null) {
            codedOutputByteBufferNano.writeMessage(5, this.listValue);
        }
        if (this.mapValue != null) {
            codedOutputByteBufferNano.writeMessage(6, this.mapValue);
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (this.booleanValue != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(1, this.booleanValue.booleanValue());
        }
        if (this.intValue != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.intValue.intValue());
        }
        if (this.floatValue != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeDoubleSize(3, this.floatValue.doubleValue());
        }
        if (this.stringValue != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(4, this.stringValue);
        }
        if (this.listValue != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(5, this.listValue);
        }
        if (this.mapValue != null) {
            return computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(6, this.mapValue);
        }
        return computeSerializedSize;
    }

    public Data mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                break;
            } else if (readTag == 8) {
                this.booleanValue = Boolean.valueOf(codedInputByteBufferNano.readBool());
            } else if (readTag == 16) {
                this.intValue = Integer.valueOf(codedInputByteBufferNano.readInt32());
            } else if (readTag == 25) {
                this.floatValue = Double.valueOf(codedInputByteBufferNano.readDouble());
            } else if (readTag == 34) {
                this.stringValue = codedInputByteBufferNano.readString();
            } else if (readTag == 42) {
                // A repeated listValue or mapValue merges into the existing instance instead of
                // replacing it. Scalar fields instead take the last value seen.
                if (this.listValue == null) {
                    this.listValue = new ListData();
                }
                codedInputByteBufferNano.readMessage(this.listValue);
            } else if (readTag == 50) {
                if (this.mapValue == null) {
                    this.mapValue = new MapData();
                }
                codedInputByteBufferNano.readMessage(this.mapValue);
            } else if (!storeUnknownField(codedInputByteBufferNano, readTag)) {
                break;
            }
        }
        return this;
    }

    public static Data parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Data(), data);
    }

    public static Data parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new Data().mergeFrom(codedInputByteBufferNano);
    }
}
