/*
 * Holds one message of encryption settings as nullable fields and converts it to and from the
 * protocol buffer wire format. A null field is absent: writeTo skips it and computeSerializedSize
 * adds nothing for it. The two methods must therefore check the same fields with the same field
 * numbers and types, or a length prefix written for this message would disagree with the bytes
 * that follow. mergeFrom reads tags until the input ends, fills the matching fields and hands
 * unrecognized tags to the base class, and writeTo later appends those after the known fields.
 * Both parseFrom methods merge into a fresh, cleared instance.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

public final class NigoriSpecifics extends
    ExtendableMessageNano<NigoriSpecifics> {

  /**
   * Accepted values of passphraseType: mergeFrom keeps a read value only if it equals one of these
   * four, so a new type must be added both here and to that switch.
   */
  public static final int IMPLICIT_PASSPHRASE = 1;

  public static final int KEYSTORE_PASSPHRASE = 2;

  public static final int FROZEN_IMPLICIT_PASSPHRASE = 3;

  public static final int CUSTOM_PASSPHRASE = 4;

  private static volatile NigoriSpecifics[] _emptyArray;
  /**
   * Returns one shared zero-length array, created on the first call with double-checked locking.
   * The volatile field and the second null check inside the lock make concurrent first callers all
   * receive the same instance.
   */
  public static NigoriSpecifics[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new NigoriSpecifics[0];
        }
      }
    }
    return _emptyArray;
  }

  // optional .beltedor.EncryptedData encryption_keybag = 1;
  public EncryptedData encryptionKeybag;

  // optional bool keybag_is_frozen = 2;
  public Boolean keybagIsFrozen;

  // optional bool encrypt_bookmarks = 13;
  public Boolean encryptBookmarks;

  // optional bool encrypt_preferences = 14;
  public Boolean encryptPreferences;

  // optional bool encrypt_autofill_profile = 15;
  public Boolean encryptAutofillProfile;

  // optional bool encrypt_autofill = 16;
  public Boolean encryptAutofill;

  // optional bool encrypt_themes = 17;
  public Boolean encryptThemes;

  // optional bool encrypt_typed_urls = 18;
  public Boolean encryptTypedUrls;

  // optional bool encrypt_extensions = 19;
  public Boolean encryptExtensions;

  // optional bool encrypt_sessions = 20;
  public Boolean encryptSessions;

  // optional bool encrypt_apps = 21;
  public Boolean encryptApps;

  // optional bool encrypt_search_engines = 22;
  public Boolean encryptSearchEngines;

  // optional bool encrypt_everything = 24;
  public Boolean encryptEverything;

  // optional bool encrypt_extension_settings = 25;
  public Boolean encryptExtensionSettings;

  // optional bool encrypt_app_notifications = 26;
  public Boolean encryptAppNotifications;

  // optional bool encrypt_app_settings = 27;
  public Boolean encryptAppSettings;

  // optional bool sync_tab_favicons = 29;
  public Boolean syncTabFavicons;

  // optional int32 passphrase_type = 30;
  public Integer passphraseType;

  // optional .beltedor.EncryptedData keystore_decryptor_token = 31;
  public EncryptedData keystoreDecryptorToken;

  // optional int64 keystore_migration_time = 32;
  public Long keystoreMigrationTime;

  // optional int64 custom_passphrase_time = 33;
  public Long customPassphraseTime;

  // optional bool encrypt_dictionary = 34;
  public Boolean encryptDictionary;

  // optional bool encrypt_favicon_images = 35;
  public Boolean encryptFaviconImages;

  // optional bool encrypt_favicon_tracking = 36;
  public Boolean encryptFaviconTracking;

  // optional bool encrypt_articles = 37;
  public Boolean encryptArticles;

  // optional bool encrypt_app_list = 38;
  public Boolean encryptAppList;

  public NigoriSpecifics() {
    // Every field starts at null, so a new instance serializes to zero bytes.
    clear();
  }

  public NigoriSpecifics clear() {
    encryptionKeybag = null;
    keybagIsFrozen = null;
    encryptBookmarks = null;
    encryptPreferences = null;
    encryptAutofillProfile = null;
    encryptAutofill = null;
    encryptThemes = null;
    encryptTypedUrls = null;
    encryptExtensions = null;
    encryptSessions = null;
    encryptApps = null;
    encryptSearchEngines = null;
    encryptEverything = null;
    encryptExtensionSettings = null;
    encryptAppNotifications = null;
    encryptAppSettings = null;
    syncTabFavicons = null;
    passphraseType = null;
    keystoreDecryptorToken = null;
    keystoreMigrationTime = null;
    customPassphraseTime = null;
    encryptDictionary = null;
    encryptFaviconImages = null;
    encryptFaviconTracking = null;
    encryptArticles = null;
    encryptAppList = null;
    // Drops unknown fields kept from earlier merges, so they are not written out again.
    unknownFieldData = null;
    // Setting -1 marks the cached size as not yet computed, so a size cached before clear is not
    // reused after the fields change.
    cachedSize = -1;
    return this;
  }

  /**
   * Writes each non-null field in ascending field-number order, as a tag followed by its value. A
   * Boolean holding false is still written; only null is skipped.
   */
  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (encryptionKeybag != null) {
      output.writeMessage(1, encryptionKeybag);
    }
    if (keybagIsFrozen != null) {
      output.writeBool(2, keybagIsFrozen);
    }
    if (encryptBookmarks != null) {
      output.writeBool(13, encryptBookmarks);
    }
    if (encryptPreferences != null) {
      output.writeBool(14, encryptPreferences);
    }
    if (encryptAutofillProfile != null) {
      output.writeBool(15, encryptAutofillProfile);
    }
    if (encryptAutofill != null) {
      output.writeBool(16, encryptAutofill);
    }
    if (encryptThemes != null) {
      output.writeBool(17, encryptThemes);
    }
    if (encryptTypedUrls != null) {
      output.writeBool(18, encryptTypedUrls);
    }
    if (encryptExtensions != null) {
      output.writeBool(19, encryptExtensions);
    }
    if (encryptSessions != null) {
      output.writeBool(20, encryptSessions);
    }
    if (encryptApps != null) {
      output.writeBool(21, encryptApps);
    }
    if (encryptSearchEngines != null) {
      output.writeBool(22, encryptSearchEngines);
    }
    if (encryptEverything != null) {
      output.writeBool(24, encryptEverything);
    }
    if (encryptExtensionSettings != null) {
      output.writeBool(25, encryptExtensionSettings);
    }
    if (encryptAppNotifications != null) {
      output.writeBool(26, encryptAppNotifications);
    }
    if (encryptAppSettings != null) {
      output.writeBool(27, encryptAppSettings);
    }
    if (syncTabFavicons != null) {
      output.writeBool(29, syncTabFavicons);
    }
    if (passphraseType != null) {
      // Writes whatever Integer is set, even one outside the four constants; only mergeFrom
      // filters the value.
      output.writeInt32(30, passphraseType);
    }
    if (keystoreDecryptorToken != null) {
      output.writeMessage(31, keystoreDecryptorToken);
    }
    if (keystoreMigrationTime != null) {
      output.writeInt64(32, keystoreMigrationTime);
    }
    if (customPassphraseTime != null) {
      output.writeInt64(33, customPassphraseTime);
    }
    if (encryptDictionary != null) {
      output.writeBool(34, encryptDictionary);
    }
    if (encryptFaviconImages != null) {
      output.writeBool(35, encryptFaviconImages);
    }
    if (encryptFaviconTracking != null) {
      output.writeBool(36, encryptFaviconTracking);
    }
    if (encryptArticles != null) {
      output.writeBool(37, encryptArticles);
    }
    if (encryptAppList != null) {
      output.writeBool(38, encryptAppList);
    }
    // Unknown fields kept by mergeFrom go last, after all known fields.
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // Starts from the size of the stored unknown fields, so the total matches what writeTo emits,
    // including its final super call.
    int size = super.computeSerializedSize();
    if (encryptionKeybag != null) {
      // The message size covers the tag, a length prefix and the nested message's own serialized
      // size.
      size += CodedOutputByteBufferNano.computeMessageSize(1, encryptionKeybag);
    }
    if (keybagIsFrozen != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(2, keybagIsFrozen);
    }
    if (encryptBookmarks != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(13, encryptBookmarks);
    }
    if (encryptPreferences != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(14, encryptPreferences);
    }
    if (encryptAutofillProfile != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(15, encryptAutofillProfile);
    }
    if (encryptAutofill != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(16, encryptAutofill);
    }
    if (encryptThemes != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(17, encryptThemes);
    }
    if (encryptTypedUrls != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(18, encryptTypedUrls);
    }
    if (encryptExtensions != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(19, encryptExtensions);
    }
    if (encryptSessions != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(20, encryptSessions);
    }
    if (encryptApps != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(21, encryptApps);
    }
    if (encryptSearchEngines != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(22, encryptSearchEngines);
    }
    if (encryptEverything != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(24, encryptEverything);
    }
    if (encryptExtensionSettings != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(25, encryptExtensionSettings);
    }
    if (encryptAppNotifications != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(26, encryptAppNotifications);
    }
    if (encryptAppSettings != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(27, encryptAppSettings);
    }
    if (syncTabFavicons != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(29, syncTabFavicons);
    }
    if (passphraseType != null) {
      // A negative int32 is sign-extended to 64 bits on the wire, so it takes ten bytes plus the
      // tag; computeInt32Size counts this.
      size += CodedOutputByteBufferNano.computeInt32Size(30, passphraseType);
    }
    if (keystoreDecryptorToken != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(31, keystoreDecryptorToken);
    }
    if (keystoreMigrationTime != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(32, keystoreMigrationTime);
    }
    if (customPassphraseTime != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(33, customPassphraseTime);
    }
    if (encryptDictionary != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(34, encryptDictionary);
    }
    if (encryptFaviconImages != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(35, encryptFaviconImages);
    }
    if (encryptFaviconTracking != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(36, encryptFaviconTracking);
    }
    if (encryptArticles != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(37, encryptArticles);
    }
    if (encryptAppList != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(38, encryptAppList);
    }
    return size;
  }

  /**
   * Reads fields until the input ends or an end-group tag appears. A scalar field seen twice keeps
   * its last value, while a nested message seen twice is merged into the same instance.
   */
  @Override
  public NigoriSpecifics mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      // Each tag is fieldNumber * 8 plus the wire type. For example, case 10 is field 1 with wire
      // type 2 (length-delimited), and case 104 is 13 * 8 with wire type 0 (varint).
      int tag = input.readTag();
      switch (tag) {
        // readTag returns 0 at the end of the input, which ends the message.
        case 0:
          return this;
        default: {
          // storeUnknownField keeps the raw field so that it survives a round trip. It returns
          // false for an end-group tag, which ends this message.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          // Reusing an existing instance makes repeated field-1 occurrences merge rather than
          // replace.
          if (encryptionKeybag == null) {
            encryptionKeybag = new EncryptedData();
          }
          input.readMessage(encryptionKeybag);
          break;
        }
        case 16: {
          keybagIsFrozen = input.readBool();
          break;
        }
        case 104: {
          encryptBookmarks = input.readBool();
          break;
        }
        case 112: {
          encryptPreferences = input.readBool();
          break;
        }
        case 120: {
          encryptAutofillProfile = input.readBool();
          break;
        }
        case 128: {
          encryptAutofill = input.readBool();
          break;
        }
        case 136: {
          encryptThemes = input.readBool();
          break;
        }
        case 144: {
          encryptTypedUrls = input.readBool();
          break;
        }
        case 152: {
          encryptExtensions = input.readBool();
          break;
        }
        case 160: {
          encryptSessions = input.readBool();
          break;
        }
        case 168: {
          encryptApps = input.readBool();
          break;
        }
        case 176: {
          encryptSearchEngines = input.readBool();
          break;
        }
        case 192: {
          encryptEverything = input.readBool();
          break;
        }
        case 200: {
          encryptExtensionSettings = input.readBool();
          break;
        }
        case 208: {
          encryptAppNotifications = input.readBool();
          break;
        }
        case 216: {
          encryptAppSettings = input.readBool();
          break;
        }
        case 232: {
          syncTabFavicons = input.readBool();
          break;
        }
        case 240: {
          int value = input.readInt32();
          // A value outside 1 to 4 is read and discarded rather than kept as an unknown field, and
          // passphraseType keeps what it held before. For example, reading 7 into a fresh instance
          // leaves the field null.
          switch (value) {
            case IMPLICIT_PASSPHRASE:
            case KEYSTORE_PASSPHRASE:
            case FROZEN_IMPLICIT_PASSPHRASE:
            case CUSTOM_PASSPHRASE:
              passphraseType = value;
              break;
          }
          break;
        }
        // 250 is 31 * 8 + 2, the length-delimited tag for field 31; a second occurrence merges
        // into the same token instance.
        case 250: {
          if (keystoreDecryptorToken == null) {
            keystoreDecryptorToken = new EncryptedData();
          }
          input.readMessage(keystoreDecryptorToken);
          break;
        }
        // 256 is 32 * 8 with wire type 0. Tags of 128 and above take two varint bytes on the wire.
        case 256: {
          keystoreMigrationTime = input.readInt64();
          break;
        }
        case 264: {
          customPassphraseTime = input.readInt64();
          break;
        }
        case 272: {
          encryptDictionary = input.readBool();
          break;
        }
        case 280: {
          encryptFaviconImages = input.readBool();
          break;
        }
        case 288: {
          encryptFaviconTracking = input.readBool();
          break;
        }
        case 296: {
          encryptArticles = input.readBool();
          break;
        }
        case 304: {
          encryptAppList = input.readBool();
          break;
        }
      }
    }
  }

  /**
   * Parses a complete byte array. Malformed or truncated data raises
   * InvalidProtocolBufferNanoException.
   */
  public static NigoriSpecifics parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new NigoriSpecifics(), data);
  }

  /**
   * Reads from the stream's current position until the input ends or an end-group tag appears.
   */
  public static NigoriSpecifics parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new NigoriSpecifics().mergeFrom(input);
  }
}
