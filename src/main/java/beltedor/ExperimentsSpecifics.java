/*
 * Groups eight optional flag messages, each at its own field number from 1 to 8, and converts them
 * to and from the protobuf wire format. A null field means the field is absent. writeTo emits only
 * the non-null fields, in field-number order, and computeSerializedSize adds exactly those same
 * fields, so the size matches the output. mergeFrom reads tags until the input ends, creating each
 * nested message the first time it appears and merging later occurrences into it. The base class
 * keeps any other field and writes it after the known ones.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * As an ExtendableMessageNano, each instance carries the unknown fields read during parsing
 * alongside the eight known ones.
 */
public final class ExperimentsSpecifics extends ExtendableMessageNano<ExperimentsSpecifics> {

    /**
     * Volatile so the double-checked lock in emptyArray() publishes the array safely to other
     * threads.
     */
    private static volatile ExperimentsSpecifics[] _emptyArray;

    /**
     * Creates the zero-length array once and returns it to every caller;
     * ExperimentStatusResponse.clear() uses it as the default for its experiment list.
     */
    public static ExperimentsSpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // Checked again inside the lock in case another thread created the array first.
                if (_emptyArray == null) {
                    _emptyArray = new ExperimentsSpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional .beltedor.KeystoreEncryptionFlags keystore_encryption = 1;
    public KeystoreEncryptionFlags keystoreEncryption = null;

    // optional .beltedor.HistoryDeleteDirectives history_delete_directives = 2;
    public HistoryDeleteDirectives historyDeleteDirectives = null;

    // optional .beltedor.AutofillCullingFlags autofill_culling = 3;
    public AutofillCullingFlags autofillCulling = null;

    // optional .beltedor.FaviconSyncFlags favicon_sync = 4;
    public FaviconSyncFlags faviconSync = null;

    // optional .beltedor.PreCommitUpdateAvoidanceFlags pre_commit_update_avoidance = 5;
    public PreCommitUpdateAvoidanceFlags preCommitUpdateAvoidance = null;

    // optional .beltedor.GcmChannelFlags gcm_channel = 6;
    public GcmChannelFlags gcmChannel = null;

    // optional .beltedor.EnhancedBookmarksFlags enhanced_bookmarks = 7;
    public EnhancedBookmarksFlags enhancedBookmarks = null;

    // optional .beltedor.GcmInvalidationsFlags gcm_invalidations = 8;
    public GcmInvalidationsFlags gcmInvalidations = null;

    public ExperimentsSpecifics() {
        // Every field starts null, meaning absent.
        clear();
    }

    /**
     * Drops each nested message and any kept unknown fields, and marks the cached size stale with
     * -1. The nested objects are only unlinked, not cleared in place, so references held elsewhere
     * keep their contents.
     */
    public ExperimentsSpecifics clear() {
        keystoreEncryption = null;
        historyDeleteDirectives = null;
        autofillCulling = null;
        faviconSync = null;
        preCommitUpdateAvoidance = null;
        gcmChannel = null;
        enhancedBookmarks = null;
        gcmInvalidations = null;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(
            CodedOutputByteBufferNano output) throws java.io.IOException {
        // Each present field is written as a length-delimited nested message under its own field
        // number.
        if (this.keystoreEncryption != null) {
            output.writeMessage(1, this.keystoreEncryption);
        }
        if (this.historyDeleteDirectives != null) {
            output.writeMessage(2, this.historyDeleteDirectives);
        }
        if (this.autofillCulling != null) {
            output.writeMessage(3, this.autofillCulling);
        }
        if (this.faviconSync != null) {
            output.writeMessage(4, this.faviconSync);
        }
        if (this.preCommitUpdateAvoidance != null) {
            output.writeMessage(5, this.preCommitUpdateAvoidance);
        }
        if (this.gcmChannel != null) {
            output.writeMessage(6, this.gcmChannel);
        }
        if (this.enhancedBookmarks != null) {
            output.writeMessage(7, this.enhancedBookmarks);
        }
        if (this.gcmInvalidations != null) {
            output.writeMessage(8, this.gcmInvalidations);
        }
        // Unknown fields are written after all eight known fields.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the unknown-field size; each computeMessageSize below covers the tag byte,
        // the length prefix and the nested body.
        int size = super.computeSerializedSize();
        if (this.keystoreEncryption != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(1, this.keystoreEncryption);
        }
        if (this.historyDeleteDirectives != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(2, this.historyDeleteDirectives);
        }
        if (this.autofillCulling != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(3, this.autofillCulling);
        }
        if (this.faviconSync != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(4, this.faviconSync);
        }
        if (this.preCommitUpdateAvoidance != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(5, this.preCommitUpdateAvoidance);
        }
        if (this.gcmChannel != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(6, this.gcmChannel);
        }
        if (this.enhancedBookmarks != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(7, this.enhancedBookmarks);
        }
        if (this.gcmInvalidations != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(8, this.gcmInvalidations);
        }
        // Stays in step with writeTo because both test the same eight fields for null.
        return size;
    }

    @Override
    public ExperimentsSpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Tags are the field number times eight plus 2 for length-delimited data, so 10 is
            // field 1 and 66 is field 8; 0 means the input has ended.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Other fields are stored for later writing; a false result, such as for an
                    // end-group tag, ends the parse.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // The object is created only on first sight; a second occurrence of field 1
                    // merges into it, following protobuf merge rules for singular messages.
                    if (this.keystoreEncryption == null) {
                        this.keystoreEncryption = new KeystoreEncryptionFlags();
                    }
                    input.readMessage(this.keystoreEncryption);
                    break;
                }
                case 18: {
                    if (this.historyDeleteDirectives == null) {
                        this.historyDeleteDirectives = new HistoryDeleteDirectives();
                    }
                    input.readMessage(this.historyDeleteDirectives);
                    break;
                }
                case 26: {
                    if (this.autofillCulling == null) {
                        this.autofillCulling = new AutofillCullingFlags();
                    }
                    input.readMessage(this.autofillCulling);
                    break;
                }
                case 34: {
                    if (this.faviconSync == null) {
                        this.faviconSync = new FaviconSyncFlags();
                    }
                    input.readMessage(this.faviconSync);
                    break;
                }
                // The same create-then-merge pattern repeats for each remaining field.
                case 42: {
                    if (this.preCommitUpdateAvoidance == null) {
                        this.preCommitUpdateAvoidance = new PreCommitUpdateAvoidanceFlags();
                    }
                    input.readMessage(this.preCommitUpdateAvoidance);
                    break;
                }
                case 50: {
                    if (this.gcmChannel == null) {
                        this.gcmChannel = new GcmChannelFlags();
                    }
                    input.readMessage(this.gcmChannel);
                    break;
                }
                case 58: {
                    if (this.enhancedBookmarks == null) {
                        this.enhancedBookmarks = new EnhancedBookmarksFlags();
                    }
                    input.readMessage(this.enhancedBookmarks);
                    break;
                }
                // Field 8 is the highest known number; anything beyond it falls to the default
                // branch.
                case 66: {
                    if (this.gcmInvalidations == null) {
                        this.gcmInvalidations = new GcmInvalidationsFlags();
                    }
                    input.readMessage(this.gcmInvalidations);
                    break;
                }
            }
        }
    }

    public static ExperimentsSpecifics parseFrom(
            byte[] data) throws InvalidProtocolBufferNanoException {
        // Parses a whole byte array into a fresh message, throwing
        // InvalidProtocolBufferNanoException on malformed data.
        return MessageNano.mergeFrom(new ExperimentsSpecifics(), data);
    }

    public static ExperimentsSpecifics parseFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Reads from the stream's current position until a zero tag or an end-group tag.
        return new ExperimentsSpecifics().mergeFrom(input);
    }
}
