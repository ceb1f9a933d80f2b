/*
 * Maps a record of mostly optional scalar, string and boolean fields numbered 2 to 24 to and from
 * the protobuf wire format, using the nano runtime. It also carries two repeated fields: strings
 * in field 19 and nested NavigationRedirect messages in field 23. A null boxed field means the
 * field is absent, and it is neither written nor counted. mergeFrom reads tag by tag until end of
 * input. It appends to the repeated arrays, replaces scalars, and silently drops out-of-range
 * values for the three enum-like int fields. writeTo and computeSerializedSize go through the
 * fields in the same order and must agree byte for byte.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class TabNavigation extends ExtendableMessageNano<TabNavigation> {

    private static volatile TabNavigation[] _emptyArray;
    public static TabNavigation[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            // The volatile field together with the recheck under the shared runtime lock means at
            // most one zero-length array is created and then shared by all callers.
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new TabNavigation[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional string virtual_url = 2;
    public String virtualUrl;

    // optional string referrer = 3;
    public String referrer;

    // optional string title = 4;
    public String title;

    // optional string state = 5;
    public String state;

    // optional int32 page_transition = 6;
    public Integer pageTransition;

    // optional int32 redirect_type = 7;
    public Integer redirectType;

    // optional int32 unique_id = 8;
    public Integer uniqueId;

    // optional int64 timestamp_msec = 9;
    public Long timestampMsec;

    // optional bool navigation_forward_back = 10;
    public Boolean navigationForwardBack;

    // optional bool navigation_from_address_bar = 11;
    public Boolean navigationFromAddressBar;

    // optional bool navigation_home_page = 12;
    public Boolean navigationHomePage;

    // optional bool navigation_chain_start = 13;
    public Boolean navigationChainStart;

    // optional bool navigation_chain_end = 14;
    public Boolean navigationChainEnd;

    // optional int64 global_id = 15;
    public Long globalId;

    // optional string search_terms = 16;
    public String searchTerms;

    // optional string favicon_url = 17;
    public String faviconUrl;

    // optional int32 blocked_state = 18;
    public Integer blockedState;
    /**
     * This is the first of the two values that mergeFrom accepts for blockedState. Any other
     * number read from the wire is discarded.
     */
    public static final int STATE_ALLOWED = 1;
    /**
     * This is the second accepted blockedState value. Adding a new state needs a matching case in
     * the tag-144 branch of mergeFrom.
     */
    public static final int STATE_BLOCKED = 2;

    // repeated string content_pack_categories = 19;
    public String[] contentPackCategories;

    // optional int32 http_status_code = 20;
    public Integer httpStatusCode;

    // optional int32 referrer_policy = 21;
    public Integer referrerPolicy;

    // optional bool is_restored = 22;
    public Boolean isRestored;

    // repeated .beltedor.NavigationRedirect navigation_redirect = 23;
    public NavigationRedirect[] navigationRedirect;

    // optional string last_navigation_redirect_url = 24;
    public String lastNavigationRedirectUrl;

    public TabNavigation() {
        clear();
    }

    public TabNavigation clear() {
        virtualUrl = null;
        referrer = null;
        title = null;
        state = null;
        pageTransition = null;
        redirectType = null;
        uniqueId = null;
        timestampMsec = null;
        navigationForwardBack = null;
        navigationFromAddressBar = null;
        navigationHomePage = null;
        navigationChainStart = null;
        navigationChainEnd = null;
        globalId = null;
        searchTerms = null;
        faviconUrl = null;
        blockedState = null;
        // Repeated fields are reset to shared empty arrays rather than null, so the write, size
        // and merge loops can take their length directly.
        contentPackCategories = WireFormatNano.EMPTY_STRING_ARRAY;
        httpStatusCode = null;
        referrerPolicy = null;
        isRestored = null;
        navigationRedirect = NavigationRedirect.emptyArray();
        lastNavigationRedirectUrl = null;
        unknownFieldData = null;
        // Resetting to -1 stops a stale cached size from being used after every field is cleared.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Fields are emitted in ascending field-number order, and each is written only when
        // non-null.
        if (this.virtualUrl != null) {
            output.writeString(2, this.virtualUrl);
        }
        if (this.referrer != null) {
            output.writeString(3, this.referrer);
        }
        if (this.title != null) {
            output.writeString(4, this.title);
        }
        if (this.state != null) {
            output.writeString(5, this.state);
        }
        if (this.pageTransition != null) {
            output.writeInt32(6, this.pageTransition.intValue());
        }
        if (this.redirectType != null) {
            output.writeInt32(7, this.redirectType.intValue());
        }
        if (this.uniqueId != null) {
            output.writeInt32(8, this.uniqueId.intValue());
        }
        if (this.timestampMsec != null) {
            output.writeInt64(9, this.timestampMsec.longValue());
        }
        if (this.navigationForwardBack != null) {
            output.writeBool(10, this.navigationForwardBack.booleanValue());
        }
        if (this.navigationFromAddressBar != null) {
            output.writeBool(11, this.navigationFromAddressBar.booleanValue());
        }
        if (this.navigationHomePage != null) {
            output.writeBool(12, this.navigationHomePage.booleanValue());
        }
        if (this.navigationChainStart != null) {
            output.writeBool(13, this.navigationChainStart.booleanValue());
        }
        if (this.navigationChainEnd != null) {
            output.writeBool(14, this.navigationChainEnd.booleanValue());
        }
        if (this.globalId != null) {
            output.writeInt64(15, this.globalId.longValue());
        }
        if (this.searchTerms != null) {
            output.writeString(16, this.searchTerms);
        }
        if (this.faviconUrl != null) {
            output.writeString(17, this.faviconUrl);
        }
        if (this.blockedState != null) {
            output.writeInt32(18, this.blockedState.intValue());
        }
        // Each non-null element gets its own tag-and-length record under field 19. Null slots
        // inside the array are skipped, and computeSerializedSize skips them as well.
        if (this.contentPackCategories != null && this.contentPackCategories.length > 0) {
            for (int i = 0; i < this.contentPackCategories.length; i++) {
                String element = this.contentPackCategories[i];
                if (element != null) {
                    output.writeString(19, element);
                }
            }
        }
        if (this.httpStatusCode != null) {
            output.writeInt32(20, this.httpStatusCode.intValue());
        }
        if (this.referrerPolicy != null) {
            output.writeInt32(21, this.referrerPolicy.intValue());
        }
        if (this.isRestored != null) {
            output.writeBool(22, this.isRestored.booleanValue());
        }
        // Every non-null redirect is written as its own length-delimited field 23. A null slot is
        // skipped without writing a placeholder.
        if (this.navigationRedirect != null && this.navigationRedirect.length > 0) {
            for (int i = 0; i < this.navigationRedirect.length; i++) {
                NavigationRedirect element = this.navigationRedirect[i];
                if (element != null) {
                    output.writeMessage(23, element);
                }
            }
        }
        if (this.lastNavigationRedirectUrl != null) {
            output.writeString(24, this.lastNavigationRedirectUrl);
        }
        // Unknown fields kept during parsing are written after all the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.virtualUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.virtualUrl);
        }
        if (this.referrer != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.referrer);
        }
        if (this.title != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.title);
        }
        if (this.state != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.state);
        }
        if (this.pageTransition != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.pageTransition.intValue());
        }
        if (this.redirectType != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.redirectType.intValue());
        }
        if (this.uniqueId != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(8, this.uniqueId.intValue());
        }
        if (this.timestampMsec != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(9, this.timestampMsec.longValue());
        }
        if (this.navigationForwardBack != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(10, this.navigationForwardBack.booleanValue());
        }
        if (this.navigationFromAddressBar != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(11, this.navigationFromAddressBar.booleanValue());
        }
        if (this.navigationHomePage != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(12, this.navigationHomePage.booleanValue());
        }
        if (this.navigationChainStart != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(13, this.navigationChainStart.booleanValue());
        }
        if (this.navigationChainEnd != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(14, this.navigationChainEnd.booleanValue());
        }
        if (this.globalId != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(15, this.globalId.longValue());
        }
        if (this.searchTerms != null) {
            size += CodedOutputByteBufferNano.computeStringSize(16, this.searchTerms);
        }
        if (this.faviconUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(17, this.faviconUrl);
        }
        if (this.blockedState != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(18, this.blockedState.intValue());
        }
        // The string payloads (length prefix plus UTF-8 bytes) are summed first, and the tags are
        // added once afterwards, counting only the non-null elements that writeTo actually emits.
        if (this.contentPackCategories != null && this.contentPackCategories.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.contentPackCategories.length; i++) {
                String element = this.contentPackCategories[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // Tag 154 for field 19 is larger than 127, so its varint takes two bytes per element.
            // For example, ["a","bc"] gives dataSize (1+1)+(1+2)=5, plus 2*2=4, for 9 bytes in
            // total.
            size += 2 * dataCount;
        }
        if (this.httpStatusCode != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(20, this.httpStatusCode.intValue());
        }
        if (this.referrerPolicy != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(21, this.referrerPolicy.intValue());
        }
        if (this.isRestored != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(22, this.isRestored.booleanValue());
        }
        // The sum for each message includes its tag, its length prefix and its own serialized
        // size.
        if (this.navigationRedirect != null && this.navigationRedirect.length > 0) {
            for (int i = 0; i < this.navigationRedirect.length; i++) {
                NavigationRedirect element = this.navigationRedirect[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(23, element);
                }
            }
        }
        if (this.lastNavigationRedirectUrl != null) {
            size += CodedOutputByteBufferNano.computeStringSize(24, this.lastNavigationRedirectUrl);
        }
        return size;
    }

    @Override
    public TabNavigation mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            // The default label comes before the specific cases, but Java matches case labels by
            // value, so every listed tag still reaches its own branch.
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Tags not listed below are kept as unknown data so that writeTo can reproduce
                    // them. When storeUnknownField returns false, parsing stops and returns what
                    // has been read so far.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 18 is field 2 with wire type 2. For singular strings and scalars, the last
                // occurrence in the input overwrites earlier ones.
                case 18: {
                    this.virtualUrl = input.readString();
                    break;
                }
                case 26: {
                    this.referrer = input.readString();
                    break;
                }
                case 34: {
                    this.title = input.readString();
                    break;
                }
                case 42: {
                    this.state = input.readString();
                    break;
                }
                case 48: {
                    int value = input.readInt32();
                    // Only values 0 through 10 are stored. For example, a value of 11 takes the
                    // default branch and leaves pageTransition with whatever it held before.
                    switch (value) {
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
                            this.pageTransition = value;
                            break;
                        default:
                            // Here continue resumes the outer while loop, which is not possible
                            // from a switch. The rejected value is dropped without being kept as
                            // an unknown field.
                            continue;
                    }
                    break;
                }
                case 56: {
                    int value = input.readInt32();
                    // Only 1 and 2 are stored in redirectType. Any other number is discarded in
                    // the same way as for pageTransition.
                    switch (value) {
                        case 1:
                        case 2:
                            this.redirectType = value;
                            break;
                        default:
                            continue;
                    }
                    break;
                }
                // uniqueId, httpStatusCode and referrerPolicy have no value filter, so any int32
                // from the wire is stored.
                case 64: {
                    this.uniqueId = input.readInt32();
                    break;
                }
                case 72: {
                    this.timestampMsec = input.readInt64();
                    break;
                }
                case 80: {
                    this.navigationForwardBack = input.readBool();
                    break;
                }
                case 88: {
                    this.navigationFromAddressBar = input.readBool();
                    break;
                }
                case 96: {
                    this.navigationHomePage = input.readBool();
                    break;
                }
                case 104: {
                    this.navigationChainStart = input.readBool();
                    break;
                }
                case 112: {
                    this.navigationChainEnd = input.readBool();
                    break;
                }
                case 120: {
                    this.globalId = input.readInt64();
                    break;
                }
                // Field numbers 16 and above have tags that need two varint bytes, and readTag
                // returns the decoded number, so 130 here is field 16 with wire type 2.
                case 130: {
                    this.searchTerms = input.readString();
                    break;
                }
                case 138: {
                    this.faviconUrl = input.readString();
                    break;
                }
                case 144: {
                    int value = input.readInt32();
                    // These accepted values match STATE_ALLOWED and STATE_BLOCKED.
                    switch (value) {
                        case 1:
                        case 2:
                            this.blockedState = value;
                            break;
                        default:
                            continue;
                    }
                    break;
                }
                case 154: {
                    // This counts how many fields with tag 154 follow back to back, starting with
                    // the current one, without moving the read position. The count is at least 1,
                    // so the last index below is always in range.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 154);
                    // Elements are appended to any existing entries instead of replacing them. For
                    // example, 2 existing entries and 3 consecutive new ones give an array of
                    // length 5, with indices 2 to 4 filled here.
                    int i = this.contentPackCategories == null ? 0 : this.contentPackCategories.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        java.lang.System.arraycopy(this.contentPackCategories, 0, newArray, 0, i);
                    }
                    // Every element except the last reads the next tag, which is known to be
                    // another 154. That consumes the tag, so the following readString starts at
                    // the payload.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readString();
                    this.contentPackCategories = newArray;
                    break;
                }
                case 160: {
                    this.httpStatusCode = input.readInt32();
                    break;
                }
                case 168: {
                    this.referrerPolicy = input.readInt32();
                    break;
                }
                case 176: {
                    this.isRestored = input.readBool();
                    break;
                }
                case 186: {
                    // Field 23 uses the same counting as field 19, but here it counts consecutive
                    // tag-186 fields.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 186);
                    int i = this.navigationRedirect == null ? 0 : this.navigationRedirect.length;
                    NavigationRedirect[] newArray = new NavigationRedirect[i + arrayLength];
                    if (i != 0) {
                        java.lang.System.arraycopy(this.navigationRedirect, 0, newArray, 0, i);
                    }
                    // Each repeated entry gets a fresh NavigationRedirect instance. Unlike the
                    // singular message fields in this package, earlier entries are never merged
                    // into.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new NavigationRedirect();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new NavigationRedirect();
                    input.readMessage(newArray[i]);
                    this.navigationRedirect = newArray;
                    break;
                }
                case 194: {
                    this.lastNavigationRedirectUrl = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * MessageNano.mergeFrom parses the whole byte array into a new instance and reports malformed
     * data as InvalidProtocolBufferNanoException.
     */
    public static TabNavigation parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new TabNavigation(), data);
    }

    public static TabNavigation parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        // Parsing continues until readTag returns 0, so it consumes the input up to its end or its
        // current limit.
        return new TabNavigation().mergeFrom(input);
    }
}
