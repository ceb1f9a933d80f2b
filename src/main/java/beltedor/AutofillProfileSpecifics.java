/*
 * Holds one autofill profile as a protocol buffer nano message with twenty-one string fields, six
 * of them repeated, and converts it to and from the protobuf wire format. A new instance starts
 * from clear(), which nulls the single strings and points the repeated ones at a shared empty
 * array. writeTo emits fields in ascending field-number order, and computeSerializedSize totals
 * the same bytes, so both must skip exactly the same null values. mergeFrom reads tags until the
 * input ends, overwriting single strings and appending to repeated ones. The two parseFrom helpers
 * run mergeFrom on a fresh message.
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

/**
 * Fields are public and mutable with no accessors. The extendable base holds the unknown-field
 * data and the cached size that clear() resets.
 */
public final class AutofillProfileSpecifics extends
        ExtendableMessageNano<AutofillProfileSpecifics> {

    /**
     * Shared zero-length array handed out by emptyArray(). It is volatile so that a thread seeing
     * it non-null under double-checked locking also sees the fully built array.
     */
    private static volatile AutofillProfileSpecifics[] _emptyArray;

    /**
     * <code>optional string guid = 15;</code>
     */
    public String guid;

    /**
     * <code>optional string origin = 16;</code>
     */
    public String origin;

    /**
     * <code>repeated string name_first = 2;</code>
     */
    public String[] nameFirst;

    /**
     * <code>repeated string name_middle = 3;</code>
     */
    public String[] nameMiddle;

    /**
     * <code>repeated string name_last = 4;</code>
     */
    public String[] nameLast;

    /**
     * <code>repeated string name_full = 21;</code>
     */
    public String[] nameFull;

    /**
     * <code>repeated string email_address = 5;</code>
     */
    public String[] emailAddress;

    /**
     * <code>optional string company_name = 6;</code>
     */
    public String companyName;

    /**
     * <code>optional string address_home_line1 = 7;</code>
     */
    public String addressHomeLine1;

    /**
     * <code>optional string address_home_line2 = 8;</code>
     */
    public String addressHomeLine2;

    /**
     * <code>optional string address_home_city = 9;</code>
     */
    public String addressHomeCity;

    /**
     * <code>optional string address_home_state = 10;</code>
     */
    public String addressHomeState;

    /**
     * <code>optional string address_home_zip = 11;</code>
     */
    public String addressHomeZip;

    /**
     * <code>optional string address_home_country = 12;</code>
     */
    public String addressHomeCountry;

    /**
     * <code>optional string address_home_street_address = 17;</code>
     */
    public String addressHomeStreetAddress;

    /**
     * <code>optional string address_home_sorting_code = 18;</code>
     */
    public String addressHomeSortingCode;

    /**
     * <code>optional string address_home_dependent_locality = 19;</code>
     */
    public String addressHomeDependentLocality;

    /**
     * <code>optional string address_home_language_code = 20;</code>
     */
    public String addressHomeLanguageCode;

    /**
     * <code>repeated string phone_home_whole_number = 13;</code>
     */
    public String[] phoneHomeWholeNumber;

    /**
     * <code>optional string label = 1;</code>
     */
    public String label;

    /**
     * <code>optional string phone_fax_whole_number = 14;</code>
     */
    public String phoneFaxWholeNumber;

    /**
     * Returns the same zero-length array on every call after the first, for callers that need an
     * empty array of this type without allocating one.
     */
    public static AutofillProfileSpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            // Locks on a lock object supplied by the nano library rather than on this class.
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // Checked again inside the lock because another thread may have created the array
                // between the first check and taking the lock. Without this check, two different
                // instances could be published.
                if (_emptyArray == null) {
                    _emptyArray = new AutofillProfileSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * clear() supplies every default, so a fresh message has null single fields, empty repeated
     * fields and no cached size.
     */
    public AutofillProfileSpecifics() {
        super();
        this.clear();
    }

    /**
     * Resets this object to defaults in place and returns it, so the call can be chained or used
     * to reuse one instance across parses.
     */
    public AutofillProfileSpecifics clear() {
        this.guid = null;
        this.origin = null;
        // Repeated fields start as the shared empty array rather than null. mergeFrom never writes
        // into these arrays but replaces them, so the shared instance stays empty.
        this.nameFirst = WireFormatNano.EMPTY_STRING_ARRAY;
        this.nameMiddle = WireFormatNano.EMPTY_STRING_ARRAY;
        this.nameLast = WireFormatNano.EMPTY_STRING_ARRAY;
        this.nameFull = WireFormatNano.EMPTY_STRING_ARRAY;
        this.emailAddress = WireFormatNano.EMPTY_STRING_ARRAY;
        this.companyName = null;
        this.addressHomeLine1 = null;
        this.addressHomeLine2 = null;
        this.addressHomeCity = null;
        this.addressHomeState = null;
        this.addressHomeZip = null;
        this.addressHomeCountry = null;
        this.addressHomeStreetAddress = null;
        this.addressHomeSortingCode = null;
        this.addressHomeDependentLocality = null;
        this.addressHomeLanguageCode = null;
        this.phoneHomeWholeNumber = WireFormatNano.EMPTY_STRING_ARRAY;
        this.label = null;
        this.phoneFaxWholeNumber = null;
        // Drops any unknown fields kept by earlier parsing, so they are not written out again.
        this.unknownFieldData = null;
        // -1 marks the cached serialized size as not yet computed, forcing a recount after the
        // contents change.
        this.cachedSize = -1;
        return this;
    }

    /**
     * Writes set fields in ascending field-number order, skipping null scalars and null array
     * elements, then lets the base class append stored unknown fields. Each string goes out as a
     * tag followed by a length-prefixed value. A repeated field becomes one such record per
     * non-null element, not a packed list.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // Field 1 comes first because output follows field numbers, not declaration order.
        if (this.label != null) {
            output.writeString(1, this.label);
        }
        // The null check also covers arrays set to null by callers; clear() itself never leaves
        // them null.
        if (this.nameFirst != null && this.nameFirst.length > 0) {
            for (int i = 0; i < this.nameFirst.length; i++) {
                String element = this.nameFirst[i];
                // Null elements are skipped here and also left out of the count in
                // computeSerializedSize, so the two stay in agreement.
                if (element != null) {
                    output.writeString(2, element);
                }
            }
        }
        if (this.nameMiddle != null && this.nameMiddle.length > 0) {
            for (int i = 0; i < this.nameMiddle.length; i++) {
                String element = this.nameMiddle[i];
                if (element != null) {
                    output.writeString(3, element);
                }
            }
        }
        if (this.nameLast != null && this.nameLast.length > 0) {
            for (int i = 0; i < this.nameLast.length; i++) {
                String element = this.nameLast[i];
                if (element != null) {
                    output.writeString(4, element);
                }
            }
        }
        if (this.emailAddress != null && this.emailAddress.length > 0) {
            for (int i = 0; i < this.emailAddress.length; i++) {
                String element = this.emailAddress[i];
                if (element != null) {
                    output.writeString(5, element);
                }
            }
        }
        if (this.companyName != null) {
            output.writeString(6, this.companyName);
        }
        if (this.addressHomeLine1 != null) {
            output.writeString(7, this.addressHomeLine1);
        }
        if (this.addressHomeLine2 != null) {
            output.writeString(8, this.addressHomeLine2);
        }
        if (this.addressHomeCity != null) {
            output.writeString(9, this.addressHomeCity);
        }
        if (this.addressHomeState != null) {
            output.writeString(10, this.addressHomeState);
        }
        if (this.addressHomeZip != null) {
            output.writeString(11, this.addressHomeZip);
        }
        if (this.addressHomeCountry != null) {
            output.writeString(12, this.addressHomeCountry);
        }
        if (this.phoneHomeWholeNumber != null && this.phoneHomeWholeNumber.length > 0) {
            for (int i = 0; i < this.phoneHomeWholeNumber.length; i++) {
                String element = this.phoneHomeWholeNumber[i];
                if (element != null) {
                    output.writeString(13, element);
                }
            }
        }
        if (this.phoneFaxWholeNumber != null) {
            output.writeString(14, this.phoneFaxWholeNumber);
        }
        // guid and origin are declared first but written here, in field-number order, after field
        // 14.
        if (this.guid != null) {
            output.writeString(15, this.guid);
        }
        if (this.origin != null) {
            output.writeString(16, this.origin);
        }
        if (this.addressHomeStreetAddress != null) {
            output.writeString(17, this.addressHomeStreetAddress);
        }
        if (this.addressHomeSortingCode != null) {
            output.writeString(18, this.addressHomeSortingCode);
        }
        if (this.addressHomeDependentLocality != null) {
            output.writeString(19, this.addressHomeDependentLocality);
        }
        if (this.addressHomeLanguageCode != null) {
            output.writeString(20, this.addressHomeLanguageCode);
        }
        // Field 21 is written last even though it is declared among the name fields.
        if (this.nameFull != null && this.nameFull.length > 0) {
            for (int i = 0; i < this.nameFull.length; i++) {
                String element = this.nameFull[i];
                if (element != null) {
                    output.writeString(21, element);
                }
            }
        }
        // Unknown fields collected by mergeFrom are emitted after all known ones.
        super.writeTo(output);
    }

    /**
     * Totals the exact bytes writeTo will produce. Any field added to or removed from writeTo must
     * be mirrored here with the same null checks.
     */
    @Override
    protected int computeSerializedSize() {
        // Starts from the base size, which counts stored unknown fields.
        int size = super.computeSerializedSize();
        if (this.label != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.label);
        }
        // Repeated strings are sized as length-prefixed values without their tag, then one tag per
        // non-null element is added in bulk. For nameFirst = {"Ann", null, "Bo"}: dataCount is 2,
        // dataSize is (1+3)+(1+2) = 7, and adding 1 * 2 for tags gives 9.
        if (this.nameFirst != null && this.nameFirst.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.nameFirst.length; i++) {
                String element = this.nameFirst[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // The tag for field 2 with wire type 2 is (2 << 3) | 2 = 18, which fits in one varint
            // byte. The same holds for fields 3, 4, 5 and 13, so each costs 1 byte per element.
            size += 1 * dataCount;
        }
        if (this.nameMiddle != null && this.nameMiddle.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.nameMiddle.length; i++) {
                String element = this.nameMiddle[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            size += 1 * dataCount;
        }
        if (this.nameLast != null && this.nameLast.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.nameLast.length; i++) {
                String element = this.nameLast[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            size += 1 * dataCount;
        }
        if (this.emailAddress != null && this.emailAddress.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.emailAddress.length; i++) {
                String element = this.emailAddress[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            size += 1 * dataCount;
        }
        if (this.companyName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.companyName);
        }
        if (this.addressHomeLine1 != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.addressHomeLine1);
        }
        if (this.addressHomeLine2 != null) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.addressHomeLine2);
        }
        if (this.addressHomeCity != null) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.addressHomeCity);
        }
        if (this.addressHomeState != null) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.addressHomeState);
        }
        if (this.addressHomeZip != null) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.addressHomeZip);
        }
        if (this.addressHomeCountry != null) {
            size += CodedOutputByteBufferNano.computeStringSize(12, this.addressHomeCountry);
        }
        if (this.phoneHomeWholeNumber != null && this.phoneHomeWholeNumber.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.phoneHomeWholeNumber.length; i++) {
                String element = this.phoneHomeWholeNumber[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            size += 1 * dataCount;
        }
        if (this.phoneFaxWholeNumber != null) {
            size += CodedOutputByteBufferNano.computeStringSize(14, this.phoneFaxWholeNumber);
        }
        if (this.guid != null) {
            size += CodedOutputByteBufferNano.computeStringSize(15, this.guid);
        }
        if (this.origin != null) {
            size += CodedOutputByteBufferNano.computeStringSize(16, this.origin);
        }
        if (this.addressHomeStreetAddress != null) {
            size += CodedOutputByteBufferNano.computeStringSize(17, this.addressHomeStreetAddress);
        }
        if (this.addressHomeSortingCode != null) {
            size += CodedOutputByteBufferNano.computeStringSize(18, this.addressHomeSortingCode);
        }
        if (this.addressHomeDependentLocality != null) {
            size += CodedOutputByteBufferNano.computeStringSize(19, this.addressHomeDependentLocality);
        }
        if (this.addressHomeLanguageCode != null) {
            size += CodedOutputByteBufferNano.computeStringSize(20, this.addressHomeLanguageCode);
        }
        // Field 21 has tag (21 << 3) | 2 = 170, which is 128 or more and so needs two varint
        // bytes.
        if (this.nameFull != null && this.nameFull.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.nameFull.length; i++) {
                String element = this.nameFull[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // Hence 2 bytes per element here: nameFull = {"Ann"} adds 4 + 2 = 6.
            size += 2 * dataCount;
        }
        return size;
    }

    /**
     * Reads tag after tag and applies each to this object, until the input ends or the base class
     * declines a tag. Single strings take the last value seen. Repeated strings are appended to
     * what is already there, so merging into a non-empty message accumulates entries.
     */
    @Override
    public AutofillProfileSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Each tag is (field number << 3) | wire type. All known fields here are strings with
            // wire type 2, so case 10 is field 1, case 18 is field 2, and so on up to case 170 for
            // field 21.
            int tag = input.readTag();
            switch (tag) {
                // A zero tag means the input is exhausted.
                case 0:
                    return this;
                default: {
                    // Unrecognised tags are kept as unknown field data so they can be written
                    // again. If the base class returns false, parsing stops and the object is
                    // returned as read so far.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.label = input.readString();
                    break;
                }
                case 18: {
                    // Counts how many consecutive records with tag 18 follow, starting with the
                    // one whose tag was just read, so the array is grown once instead of per
                    // element.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    // Existing elements are kept and the new ones are appended after them.
                    int i = this.nameFirst == null ? 0 : this.nameFirst.length;
                    String[] newArray = new String[i + arrayLength];
                    // Skips the copy when there is nothing to keep, such as the shared empty array
                    // from clear().
                    if (i != 0) {
                        System.arraycopy(this.nameFirst, 0, newArray, 0, i);
                    }
                    // Every element but the last is followed by reading the next tag, which by the
                    // count above is another tag 18. The last element is read without it, so the
                    // outer loop's readTag picks up whatever follows. Example: with one existing
                    // name and two incoming, newArray has length 3; the loop reads index 1 and
                    // consumes the second tag, and index 2 is read after the loop.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    // Replaces the array reference rather than filling the old array, which leaves
                    // the old one untouched.
                    this.nameFirst = newArray;
                    break;
                }
                // Same grow-and-append pattern as field 2, here for field 3.
                case 26: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int i = this.nameMiddle == null ? 0 : this.nameMiddle.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.nameMiddle, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.nameMiddle = newArray;
                    break;
                }
                case 34: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                    int i = this.nameLast == null ? 0 : this.nameLast.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.nameLast, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.nameLast = newArray;
                    break;
                }
                case 42: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    int i = this.emailAddress == null ? 0 : this.emailAddress.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.emailAddress, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.emailAddress = newArray;
                    break;
                }
                // Single-valued strings are overwritten, so a repeated tag leaves only its last
                // value.
                case 50: {
                    this.companyName = input.readString();
                    break;
                }
                case 58: {
                    this.addressHomeLine1 = input.readString();
                    break;
                }
                case 66: {
                    this.addressHomeLine2 = input.readString();
                    break;
                }
                case 74: {
                    this.addressHomeCity = input.readString();
                    break;
                }
                case 82: {
                    this.addressHomeState = input.readString();
                    break;
                }
                case 90: {
                    this.addressHomeZip = input.readString();
                    break;
                }
                case 98: {
                    this.addressHomeCountry = input.readString();
                    break;
                }
                // Field 13 uses the same append pattern; its tag is 106.
                case 106: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
                    int i = this.phoneHomeWholeNumber == null ? 0 : this.phoneHomeWholeNumber.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.phoneHomeWholeNumber, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.phoneHomeWholeNumber = newArray;
                    break;
                }
                case 114: {
                    this.phoneFaxWholeNumber = input.readString();
                    break;
                }
                case 122: {
                    this.guid = input.readString();
                    break;
                }
                // Tag 130 for field 16 is the first one above 127 and takes two varint bytes on
                // the wire. readTag returns the decoded value, so the case matches the same way.
                case 130: {
                    this.origin = input.readString();
                    break;
                }
                case 138: {
                    this.addressHomeStreetAddress = input.readString();
                    break;
                }
                case 146: {
                    this.addressHomeSortingCode = input.readString();
                    break;
                }
                case 154: {
                    this.addressHomeDependentLocality = input.readString();
                    break;
                }
                case 162: {
                    this.addressHomeLanguageCode = input.readString();
                    break;
                }
                // Field 21, nameFull, is appended with the same pattern.
                case 170: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 170);
                    int i = this.nameFull == null ? 0 : this.nameFull.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.nameFull, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.nameFull = newArray;
                    break;
                }
            }
        }
    }

    /**
     * Builds a fresh message and merges the whole byte array into it. Malformed data surfaces as
     * InvalidProtocolBufferNanoException.
     */
    public static AutofillProfileSpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new AutofillProfileSpecifics(), data);
    }

    /**
     * Parses from an already open input buffer, reading until its end or until mergeFrom stops at
     * a tag it cannot store.
     */
    public static AutofillProfileSpecifics parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new AutofillProfileSpecifics().mergeFrom(input);
    }
}
