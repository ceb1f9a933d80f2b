/*
 * Holds one optional nested layout, two repeated nested-message lists and a repeated string list,
 * and converts them to and from the protobuf wire format through the nano runtime. clear() sets
 * the defaults the constructor relies on, so repeated fields start as empty arrays rather than
 * null. writeTo and computeSerializedSize walk the fields in the same order with the same null
 * checks, so the computed size matches the bytes written. mergeFrom reads tags until the input
 * ends, appending each run of repeated entries and merging into an existing nested layout rather
 * than replacing it.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Nano message for beltedor.ExpandedInfo: one optional nested layout plus three repeated fields,
 * all public and settable directly. Unknown fields met while parsing are kept and written back
 * after the known ones.
 */
public final class ExpandedInfo extends ExtendableMessageNano<ExpandedInfo> {

    /**
     * Volatile so that, once set by the double-checked lock in emptyArray(), the array is seen by
     * every thread.
     */
    private static volatile ExpandedInfo[] _emptyArray;

    /**
     * Returns one shared zero-length array, created on the first call; being empty, it can be
     * handed to any number of callers without copying.
     */
    public static ExpandedInfo[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // Checked again under the lock because another thread may have created the array
                // between the first check and taking the lock.
                if (_emptyArray == null) {
                    _emptyArray = new ExpandedInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional .beltedor.SimpleExpandedLayout simple_expanded_layout = 1;
    public SimpleExpandedLayout simpleExpandedLayout = null;

    // repeated .beltedor.CollapsedInfo collapsed_info = 2;
    public CollapsedInfo[] collapsedInfo;

    // repeated .beltedor.Target target = 3;
    public Target[] target;

    // repeated string meta_tag = 4;
    public String[] metaTag;

    public ExpandedInfo() {
        // Starting from clear() means repeated fields hold empty arrays, so callers can read their
        // lengths at once.
        clear();
    }

    /**
     * Returns this for chaining. A cachedSize of -1 marks the size as unknown, so the next size
     * request recomputes it instead of reusing a value from before the reset.
     */
    public ExpandedInfo clear() {
        simpleExpandedLayout = null;
        collapsedInfo = CollapsedInfo.emptyArray();
        target = Target.emptyArray();
        metaTag = WireFormatNano.EMPTY_STRING_ARRAY;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Fields go out in field-number order; a null layout is left out entirely.
        if (this.simpleExpandedLayout != null) {
            output.writeMessage(1, this.simpleExpandedLayout);
        }
        if (this.collapsedInfo != null && this.collapsedInfo.length > 0) {
            for (int i = 0; i < this.collapsedInfo.length; i++) {
                CollapsedInfo element = this.collapsedInfo[i];
                // Null entries are skipped here and in computeSerializedSize alike, which keeps
                // the two in step.
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        if (this.target != null && this.target.length > 0) {
            for (int i = 0; i < this.target.length; i++) {
                Target element = this.target[i];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        if (this.metaTag != null && this.metaTag.length > 0) {
            for (int i = 0; i < this.metaTag.length; i++) {
                String element = this.metaTag[i];
                if (element != null) {
                    output.writeString(4, element);
                }
            }
        }
        // Unknown fields kept from parsing are written last, after all known fields.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the kept unknown fields, then adds each known field exactly as
        // writeTo would write it.
        int size = super.computeSerializedSize();
        if (this.simpleExpandedLayout != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(1, this.simpleExpandedLayout);
        }
        if (this.collapsedInfo != null && this.collapsedInfo.length > 0) {
            for (int i = 0; i < this.collapsedInfo.length; i++) {
                CollapsedInfo element = this.collapsedInfo[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(2, element);
                }
            }
        }
        if (this.target != null && this.target.length > 0) {
            for (int i = 0; i < this.target.length; i++) {
                Target element = this.target[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(3, element);
                }
            }
        }
        if (this.metaTag != null && this.metaTag.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.metaTag.length; i++) {
                String element = this.metaTag[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // Each string costs its length prefix and bytes, plus one tag byte because tag 34 fits
            // in a single varint byte; for example "ab" and "xyz" give 3 + 4 = 7 data bytes plus 2
            // tag bytes, 9 in all.
            size += 1 * dataCount;
        }
        return size;
    }

    @Override
    public ExpandedInfo mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Each tag is the field number shifted left three bits with the wire type in the low
            // bits, so 10, 18, 26 and 34 are fields 1 to 4 as length-delimited values; a tag of 0
            // means the input is exhausted.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unrecognised tags are stored for later writing; a false result, such as for
                    // an end-group tag, stops parsing.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // A second occurrence of field 1 merges into the existing layout, following
                    // protobuf merge rules for a singular message.
                    if (this.simpleExpandedLayout == null) {
                        this.simpleExpandedLayout = new SimpleExpandedLayout();
                    }
                    input.readMessage(this.simpleExpandedLayout);
                    break;
                }
                case 18: {
                    // Counts this entry and any immediately following ones with the same tag, so
                    // the array grows once per run; a later, non-adjacent run appends to what is
                    // already held.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                            18);
                    int i = this.collapsedInfo == null ? 0 : this.collapsedInfo.length;
                    CollapsedInfo[] newArray = new CollapsedInfo[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.collapsedInfo, 0, newArray, 0, i);
                    }
                    // Every entry but the last consumes the next identical tag; the last leaves
                    // the following tag to the outer loop. Example: two held entries and a run of
                    // three give five slots, with slots 2 and 3 read here and slot 4 after the
                    // loop.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new CollapsedInfo();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new CollapsedInfo();
                    input.readMessage(newArray[i]);
                    this.collapsedInfo = newArray;
                    break;
                }
                case 26: {
                    // Same append scheme as collapsed_info, for tag 26.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                            26);
                    int i = this.target == null ? 0 : this.target.length;
                    Target[] newArray = new Target[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.target, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Target();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new Target();
                    input.readMessage(newArray[i]);
                    this.target = newArray;
                    break;
                }
                case 34: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                            34);
                    int i = this.metaTag == null ? 0 : this.metaTag.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.metaTag, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        // Strings are read straight into the array, with no nested object per
                        // entry.
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.metaTag = newArray;
                    break;
                }
            }
        }
    }

    public static ExpandedInfo parseFrom(
            byte[] data) throws InvalidProtocolBufferNanoException {
        // Parses a complete byte array into a fresh message; malformed data raises
        // InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new ExpandedInfo(), data);
    }

    public static ExpandedInfo parseFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Reads from the stream's current position until a zero tag or an end-group tag.
        return new ExpandedInfo().mergeFrom(input);
    }
}
