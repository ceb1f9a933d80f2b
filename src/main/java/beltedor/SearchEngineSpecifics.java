/*
 * Holds a set of optional search-engine settings, mostly strings plus a few booleans, 32-bit and
 * 64-bit integers and one repeated string list, and maps them to and from the protocol buffer wire
 * format. As in the other messages here, null marks an absent scalar, and writeTo and
 * computeSerializedSize walk the fields in the same ascending field-number order. The two must
 * stay in step, because the computed size is what output buffers and length prefixes are sized
 * from. mergeFrom dispatches on the raw tag, overwriting scalars and appending to alternateUrls;
 * tags for field numbers 13, 14 and 16 fall to the default branch and are kept as unknown fields.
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

public final class SearchEngineSpecifics extends
    ExtendableMessageNano<SearchEngineSpecifics> {

  /**
   * Shared zero-length array, created lazily with double-checked locking; volatile makes the
   * unlocked null test in emptyArray see a fully built array.
   */
  private static volatile SearchEngineSpecifics[] _emptyArray;
  public static SearchEngineSpecifics[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SearchEngineSpecifics[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional string short_name = 1;
  public String shortName;

  // optional string keyword = 2;
  public String keyword;

  // optional string favicon_url = 3;
  public String faviconUrl;

  // optional string url = 4;
  public String url;

  // optional bool safe_for_autoreplace = 5;
  public Boolean safeForAutoreplace;

  // optional string originating_url = 6;
  public String originatingUrl;

  // optional int64 date_created = 7;
  public Long dateCreated;

  // optional string input_encodings = 8;
  public String inputEncodings;

  // optional bool show_in_default_list = 9;
  public Boolean showInDefaultList;

  // optional string suggestions_url = 10;
  public String suggestionsUrl;

  // optional int32 prepopulate_id = 11;
  public Integer prepopulateId;

  // optional bool autogenerate_keyword = 12;
  public Boolean autogenerateKeyword;

  // optional string instant_url = 15;
  public String instantUrl;

  // optional int64 last_modified = 17;
  public Long lastModified;

  // optional string sync_guid = 18;
  public String syncGuid;

  // repeated string alternate_urls = 19;
  public String[] alternateUrls;

  // optional string search_terms_replacement_key = 20;
  public String searchTermsReplacementKey;

  // optional string image_url = 21;
  public String imageUrl;

  // optional string search_url_post_params = 22;
  public String searchUrlPostParams;

  // optional string suggestions_url_post_params = 23;
  public String suggestionsUrlPostParams;

  // optional string instant_url_post_params = 24;
  public String instantUrlPostParams;

  // optional string image_url_post_params = 25;
  public String imageUrlPostParams;

  // optional string new_tab_url = 26;
  public String newTabUrl;

  public SearchEngineSpecifics() {
    clear();
  }

  public SearchEngineSpecifics clear() {
    shortName = null;
    keyword = null;
    faviconUrl = null;
    url = null;
    safeForAutoreplace = null;
    originatingUrl = null;
    dateCreated = null;
    inputEncodings = null;
    showInDefaultList = null;
    suggestionsUrl = null;
    prepopulateId = null;
    autogenerateKeyword = null;
    instantUrl = null;
    lastModified = null;
    syncGuid = null;
    // alternateUrls is reset to the library's empty string array rather than null, so after clear
    // its length is 0 and the append in mergeFrom starts at index 0.
    alternateUrls = WireFormatNano.EMPTY_STRING_ARRAY;
    searchTermsReplacementKey = null;
    imageUrl = null;
    searchUrlPostParams = null;
    suggestionsUrlPostParams = null;
    instantUrlPostParams = null;
    imageUrlPostParams = null;
    newTabUrl = null;
    unknownFieldData = null;
    // A cachedSize of -1 marks the serialized size as stale, so it is recomputed after clear.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (shortName != null) {
      output.writeString(1, shortName);
    }
    if (keyword != null) {
      output.writeString(2, keyword);
    }
    if (faviconUrl != null) {
      output.writeString(3, faviconUrl);
    }
    if (url != null) {
      output.writeString(4, url);
    }
    if (safeForAutoreplace != null) {
      // A present boolean costs two bytes: a one-byte tag and a one-byte varint, 0 or 1.
      output.writeBool(5, safeForAutoreplace);
    }
    if (originatingUrl != null) {
      output.writeString(6, originatingUrl);
    }
    if (dateCreated != null) {
      // int64 values are varint-encoded, so a negative dateCreated takes the full ten bytes and
      // small non-negative values take one.
      output.writeInt64(7, dateCreated);
    }
    if (inputEncodings != null) {
      output.writeString(8, inputEncodings);
    }
    if (showInDefaultList != null) {
      output.writeBool(9, showInDefaultList);
    }
    if (suggestionsUrl != null) {
      output.writeString(10, suggestionsUrl);
    }
    if (prepopulateId != null) {
      // int32 values are sign-extended before encoding, so a negative prepopulateId also costs ten
      // bytes.
      output.writeInt32(11, prepopulateId);
    }
    if (autogenerateKeyword != null) {
      output.writeBool(12, autogenerateKeyword);
    }
    if (instantUrl != null) {
      output.writeString(15, instantUrl);
    }
    if (lastModified != null) {
      output.writeInt64(17, lastModified);
    }
    if (syncGuid != null) {
      output.writeString(18, syncGuid);
    }
    // Each non-null element becomes its own field-19 entry in array order; null elements are
    // skipped, and computeSerializedSize skips the same ones so the computed and written sizes
    // agree.
    if (alternateUrls != null && alternateUrls.length > 0) {
      for (int i = 0; i < alternateUrls.length; i++) {
        String element = alternateUrls[i];
        if (element != null) {
          output.writeString(19, element);
        }
      }
    }
    if (searchTermsReplacementKey != null) {
      output.writeString(20, searchTermsReplacementKey);
    }
    if (imageUrl != null) {
      output.writeString(21, imageUrl);
    }
    if (searchUrlPostParams != null) {
      output.writeString(22, searchUrlPostParams);
    }
    if (suggestionsUrlPostParams != null) {
      output.writeString(23, suggestionsUrlPostParams);
    }
    if (instantUrlPostParams != null) {
      output.writeString(24, instantUrlPostParams);
    }
    if (imageUrlPostParams != null) {
      output.writeString(25, imageUrlPostParams);
    }
    if (newTabUrl != null) {
      output.writeString(26, newTabUrl);
    }
    // Unknown fields kept by mergeFrom are written last, after every known field.
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // The base size covers the stored unknown fields; each present known field then adds its tag,
    // plus any length prefix, plus its payload.
    int size = super.computeSerializedSize();
    if (shortName != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(1, shortName);
    }
    if (keyword != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(2, keyword);
    }
    if (faviconUrl != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(3, faviconUrl);
    }
    if (url != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(4, url);
    }
    if (safeForAutoreplace != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeBoolSize(5, safeForAutoreplace);
    }
    if (originatingUrl != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(6, originatingUrl);
    }
    if (dateCreated != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt64Size(7, dateCreated);
    }
    if (inputEncodings != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(8, inputEncodings);
    }
    if (showInDefaultList != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeBoolSize(9, showInDefaultList);
    }
    if (suggestionsUrl != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(10, suggestionsUrl);
    }
    if (prepopulateId != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt32Size(11, prepopulateId);
    }
    if (autogenerateKeyword != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeBoolSize(12, autogenerateKeyword);
    }
    if (instantUrl != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(15, instantUrl);
    }
    if (lastModified != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeInt64Size(17, lastModified);
    }
    if (syncGuid != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(18, syncGuid);
    }
    if (alternateUrls != null && alternateUrls.length > 0) {
      int dataCount = 0;
      int dataSize = 0;
      for (int i = 0; i < alternateUrls.length; i++) {
        String element = alternateUrls[i];
        if (element != null) {
          dataCount++;
          dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
              .computeStringSizeNoTag(element);
        }
      }
      size += dataSize;
      // Field 19's tag, 154, exceeds 127 and so needs two varint bytes, which makes each written
      // element cost 2 more than its length-prefixed string; for example, for {"a", "bc"}, (1+1) +
      // (1+2) + 2*2 = 9 bytes.
      size += 2 * dataCount;
    }
    if (searchTermsReplacementKey != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(20, searchTermsReplacementKey);
    }
    if (imageUrl != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(21, imageUrl);
    }
    if (searchUrlPostParams != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(22, searchUrlPostParams);
    }
    if (suggestionsUrlPostParams != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(23, suggestionsUrlPostParams);
    }
    if (instantUrlPostParams != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(24, instantUrlPostParams);
    }
    if (imageUrlPostParams != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(25, imageUrlPostParams);
    }
    if (newTabUrl != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(26, newTabUrl);
    }
    return size;
  }

  @Override
  public SearchEngineSpecifics mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        // Tag 0 signals end of input, so the loop returns the merged message.
        case 0:
          return this;
        default: {
          // Tags not matched below are stored as unknown fields; a false return stops reading and
          // returns what has been merged.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Each case value is the field number shifted left by three, ORed with the wire type: 10
        // is field 1 with type 2 (length-delimited), and 40 below is field 5 with type 0 (varint).
        case 10: {
          shortName = input.readString();
          break;
        }
        case 18: {
          keyword = input.readString();
          break;
        }
        case 26: {
          faviconUrl = input.readString();
          break;
        }
        case 34: {
          url = input.readString();
          break;
        }
        case 40: {
          safeForAutoreplace = input.readBool();
          break;
        }
        case 50: {
          originatingUrl = input.readString();
          break;
        }
        case 56: {
          dateCreated = input.readInt64();
          break;
        }
        case 66: {
          inputEncodings = input.readString();
          break;
        }
        case 72: {
          showInDefaultList = input.readBool();
          break;
        }
        case 82: {
          suggestionsUrl = input.readString();
          break;
        }
        case 88: {
          prepopulateId = input.readInt32();
          break;
        }
        case 96: {
          autogenerateKeyword = input.readBool();
          break;
        }
        case 122: {
          instantUrl = input.readString();
          break;
        }
        // Field 17 with varint type gives 17 << 3 = 136; from field 16 on, the tag itself no
        // longer fits in one byte.
        case 136: {
          lastModified = input.readInt64();
          break;
        }
        case 146: {
          syncGuid = input.readString();
          break;
        }
        // 154 is field 19, length-delimited. getRepeatedFieldArrayLength counts how many field-19
        // entries follow back to back, starting with the current one, without consuming them, so
        // the whole run goes into a single array grown once.
        case 154: {
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
              154);
          // New entries are appended after any kept from an earlier run or an earlier merge, so
          // repeated merges accumulate URLs rather than replacing them.
          int i = alternateUrls == null ? 0 : alternateUrls.length;
          String[] newArray = new String[i + arrayLength];
          if (i != 0) {
            System.arraycopy(alternateUrls, 0, newArray, 0, i);
          }
          // Every entry but the last is followed by a field-19 tag that is consumed here. The last
          // is read without a tag so that the outer loop's readTag sees whatever follows. For
          // example, with 1 existing URL and a run of 3, the array has length 4; slots 1 and 2 are
          // filled here and slot 3 below.
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = input.readString();
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = input.readString();
          alternateUrls = newArray;
          break;
        }
        case 162: {
          searchTermsReplacementKey = input.readString();
          break;
        }
        case 170: {
          imageUrl = input.readString();
          break;
        }
        case 178: {
          searchUrlPostParams = input.readString();
          break;
        }
        case 186: {
          suggestionsUrlPostParams = input.readString();
          break;
        }
        case 194: {
          instantUrlPostParams = input.readString();
          break;
        }
        case 202: {
          imageUrlPostParams = input.readString();
          break;
        }
        case 210: {
          newTabUrl = input.readString();
          break;
        }
      }
    }
  }

  /**
   * Throws InvalidProtocolBufferNanoException when the bytes are not a valid message.
   */
  public static SearchEngineSpecifics parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SearchEngineSpecifics(), data);
  }

  public static SearchEngineSpecifics parseFrom(
          CodedInputByteBufferNano input)
      throws IOException {
    // Parses into a new instance starting at the stream's current position; the stream is left
    // positioned after whatever mergeFrom consumed.
    return new SearchEngineSpecifics().mergeFrom(input);
  }
}
