/*
 * Wraps a set of optional submessages, one field per kind of entity data plus an encrypted-data
 * field, as a protocol buffer message built on the nano runtime. Any number of the fields may be
 * set at once; nothing here forces only one to be present. writeTo and computeSerializedSize walk
 * the same fields in the same order and must stay in step, since a parent writing this message
 * uses the computed size as its length prefix. mergeFrom maps each tag back to its field, creating
 * the child on first sight and merging into it later, and keeps unknown fields for the superclass
 * to write.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

@SuppressWarnings("hiding")
public final class EntitySpecifics extends ExtendableMessageNano<EntitySpecifics> {

    /**
     * Shared zero-length array returned by emptyArray; callers all receive this one instance once
     * it exists.
     */
    private static volatile EntitySpecifics[] _emptyArray;

    public static EntitySpecifics[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // Checked again inside the lock because another thread may have created the array
                // between the first check and taking the lock.
                if (_emptyArray == null) {
                    _emptyArray = new EntitySpecifics[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * Field number 1. Every other field uses a number from 31729 to 235816, so their tags need
     * three varint bytes while this one needs one.
     */
    public EncryptedData encrypted;

    public AutofillSpecifics autofill;

    public BookmarkSpecifics bookmark;

    public PreferenceSpecifics preference;

    public TypedUrlSpecifics typedUrl;

    public ThemeSpecifics theme;

    public AppNotification appNotification;

    public PasswordSpecifics password;

    public NigoriSpecifics nigori;

    public ExtensionSpecifics extension;

    public AppSpecifics app;

    public SessionSpecifics session;

    public AutofillProfileSpecifics autofillProfile;

    public SearchEngineSpecifics searchEngine;

    public ExtensionSettingSpecifics extensionSetting;

    public AppSettingSpecifics appSetting;

    public HistoryDeleteDirectiveSpecifics historyDeleteDirective;

    public SyncedNotificationSpecifics syncedNotification;

    public DeviceInfoSpecifics deviceInfo;

    public ExperimentsSpecifics experiments;

    public PriorityPreferenceSpecifics priorityPreference;

    public DictionarySpecifics dictionary;

    public FaviconTrackingSpecifics faviconTracking;

    public FaviconImageSpecifics faviconImage;

    public ManagedUserSettingSpecifics managedUserSetting;

    public ManagedUserSpecifics managedUser;

    public ManagedUserSharedSettingSpecifics managedUserSharedSetting;

    public ArticleSpecifics article;

    public AppListSpecifics appList;

    /**
     * Declared last but handled like the others as field 235816, the highest number here, which is
     * why writeTo and mergeFrom deal with it last.
     */
    public SyncedNotificationAppInfoSpecifics syncedNotificationAppInfo;

    /**
     * Starts with every field null, no unknown fields and no cached size by delegating to clear.
     */
    public EntitySpecifics() {
        clear();
    }

    /**
     * Nulls every field instead of clearing the children in place, so earlier child instances are
     * dropped and a later mergeFrom builds new ones; returns this for chaining. The order of the
     * assignments differs from the field order but has no effect.
     */
    public EntitySpecifics clear() {
        encrypted = null;
        autofill = null;
        bookmark = null;
        preference = null;
        typedUrl = null;
        theme = null;
        appNotification = null;
        password = null;
        nigori = null;
        extension = null;
        app = null;
        session = null;
        autofillProfile = null;
        searchEngine = null;
        extensionSetting = null;
        appSetting = null;
        historyDeleteDirective = null;
        syncedNotification = null;
        syncedNotificationAppInfo = null;
        deviceInfo = null;
        experiments = null;
        priorityPreference = null;
        dictionary = null;
        faviconTracking = null;
        faviconImage = null;
        managedUserSetting = null;
        managedUser = null;
        managedUserSharedSetting = null;
        article = null;
        appList = null;
        // Drops the preserved unknown fields as well, so a reused instance writes none of the old
        // input.
        unknownFieldData = null;
        // -1 marks the size as unknown, so the next request recomputes it instead of reporting the
        // old contents.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Fields are emitted in ascending field-number order, the same order computeSerializedSize
        // adds them in; a null field writes nothing, not even its tag.
        if (encrypted != null) {
            output.writeMessage(1, encrypted);
        }
        if (autofill != null) {
            // writeMessage puts the tag for field 31729 with the length-delimited wire type, then
            // the child's size, then the child's bytes.
            output.writeMessage(31729, autofill);
        }
        if (bookmark != null) {
            output.writeMessage(32904, bookmark);
        }
        if (preference != null) {
            output.writeMessage(37702, preference);
        }
        if (typedUrl != null) {
            output.writeMessage(40781, typedUrl);
        }
        if (theme != null) {
            output.writeMessage(41210, theme);
        }
        if (appNotification != null) {
            output.writeMessage(45184, appNotification);
        }
        if (password != null) {
            output.writeMessage(45873, password);
        }
        if (nigori != null) {
            output.writeMessage(47745, nigori);
        }
        if (extension != null) {
            output.writeMessage(48119, extension);
        }
        if (app != null) {
            output.writeMessage(48364, app);
        }
        if (session != null) {
            output.writeMessage(50119, session);
        }
        if (autofillProfile != null) {
            output.writeMessage(63951, autofillProfile);
        }
        if (searchEngine != null) {
            output.writeMessage(88610, searchEngine);
        }
        if (extensionSetting != null) {
            output.writeMessage(96159, extensionSetting);
        }
        if (appSetting != null) {
            output.writeMessage(103656, appSetting);
        }
        if (historyDeleteDirective != null) {
            output.writeMessage(150251, historyDeleteDirective);
        }
        if (syncedNotification != null) {
            output.writeMessage(153108, syncedNotification);
        }
        if (deviceInfo != null) {
            output.writeMessage(154522, deviceInfo);
        }
        if (experiments != null) {
            output.writeMessage(161496, experiments);
        }
        if (priorityPreference != null) {
            output.writeMessage(163425, priorityPreference);
        }
        if (dictionary != null) {
            output.writeMessage(170540, dictionary);
        }
        if (faviconTracking != null) {
            output.writeMessage(181534, faviconTracking);
        }
        if (faviconImage != null) {
            output.writeMessage(182019, faviconImage);
        }
        if (managedUserSetting != null) {
            output.writeMessage(186662, managedUserSetting);
        }
        if (managedUser != null) {
            output.writeMessage(194582, managedUser);
        }
        if (managedUserSharedSetting != null) {
            output.writeMessage(202026, managedUserSharedSetting);
        }
        if (article != null) {
            output.writeMessage(223759, article);
        }
        if (appList != null) {
            output.writeMessage(229170, appList);
        }
        // Written last because 235816 is the highest field number, even though clear resets this
        // field earlier in its sequence.
        if (syncedNotificationAppInfo != null) {
            output.writeMessage(235816, syncedNotificationAppInfo);
        }
        // Unknown fields kept by mergeFrom are appended after all the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the preserved unknown fields, so the total covers everything
        // writeTo emits.
        int size = super.computeSerializedSize();
        if (encrypted != null) {
            // Each term is the tag bytes, the length-prefix bytes and the child's own size: for
            // field 1 the tag takes one byte, so a 5-byte child adds 1 + 1 + 5 = 7.
            size += CodedOutputByteBufferNano.computeMessageSize(1, encrypted);
        }
        if (autofill != null) {
            // Field numbers from 31729 up need a three-byte tag, so a 5-byte child here adds 3 + 1
            // + 5 = 9.
            size += CodedOutputByteBufferNano.computeMessageSize(31729, autofill);
        }
        if (bookmark != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(32904, bookmark);
        }
        if (preference != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(37702, preference);
        }
        if (typedUrl != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(40781, typedUrl);
        }
        if (theme != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(41210, theme);
        }
        if (appNotification != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(45184, appNotification);
        }
        if (password != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(45873, password);
        }
        if (nigori != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(47745, nigori);
        }
        if (extension != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(48119, extension);
        }
        if (app != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(48364, app);
        }
        if (session != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(50119, session);
        }
        if (autofillProfile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(63951, autofillProfile);
        }
        if (searchEngine != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(88610, searchEngine);
        }
        if (extensionSetting != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(96159, extensionSetting);
        }
        if (appSetting != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(103656, appSetting);
        }
        if (historyDeleteDirective != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(150251, historyDeleteDirective);
        }
        if (syncedNotification != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(153108, syncedNotification);
        }
        if (deviceInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(154522, deviceInfo);
        }
        if (experiments != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(161496, experiments);
        }
        if (priorityPreference != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(163425, priorityPreference);
        }
        if (dictionary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(170540, dictionary);
        }
        if (faviconTracking != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(181534, faviconTracking);
        }
        if (faviconImage != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(182019, faviconImage);
        }
        if (managedUserSetting != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(186662, managedUserSetting);
        }
        if (managedUser != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(194582, managedUser);
        }
        if (managedUserSharedSetting != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(202026, managedUserSharedSetting);
        }
        if (article != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(223759, article);
        }
        if (appList != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(229170, appList);
        }
        if (syncedNotificationAppInfo != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(235816, syncedNotificationAppInfo);
        }
        // Any field written in writeTo without a matching term here would make the length prefix a
        // parent writes disagree with the bytes that follow.
        return size;
    }

    @Override
    public EntitySpecifics mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        // Reads one tag per pass until the input ends or storeUnknownField stops the loop. Each
        // message field's tag is its field number times 8 plus 2, the length-delimited wire type.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of the input, which ends the parse normally.
                case 0:
                    return this;
                // An unrecognized tag is stored in unknownFieldData; a false result means an
                // end-group tag was read, so this message ends there.
                default: {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // 10 = 1 * 8 + 2, field 1 length-delimited.
                case 10: {
                    // An existing child is kept and merged into, so if field 1 appears twice its
                    // contents combine instead of the second replacing the first; every case below
                    // follows this pattern.
                    if (encrypted == null) {
                        encrypted = new EncryptedData();
                    }
                    // readMessage reads the child's length prefix, confines the child's parse to
                    // that many bytes, then resumes here with the next tag of this message.
                    input.readMessage(encrypted);
                    break;
                }
                // 253834 = 31729 * 8 + 2, the tag writeTo produces for autofill.
                case 253834: {
                    if (autofill == null) {
                        autofill = new AutofillSpecifics();
                    }
                    input.readMessage(autofill);
                    break;
                }
                case 263234: {
                    if (bookmark == null) {
                        bookmark = new BookmarkSpecifics();
                    }
                    input.readMessage(bookmark);
                    break;
                }
                // 301618 = 37702 * 8 + 2.
                case 301618: {
                    if (preference == null) {
                        preference = new PreferenceSpecifics();
                    }
                    input.readMessage(preference);
                    break;
                }
                case 326250: {
                    if (typedUrl == null) {
                        typedUrl = new TypedUrlSpecifics();
                    }
                    input.readMessage(typedUrl);
                    break;
                }
                case 329682: {
                    if (theme == null) {
                        theme = new ThemeSpecifics();
                    }
                    input.readMessage(theme);
                    break;
                }
                case 361474: {
                    if (appNotification == null) {
                        appNotification = new AppNotification();
                    }
                    input.readMessage(appNotification);
                    break;
                }
                case 366986: {
                    if (password == null) {
                        password = new PasswordSpecifics();
                    }
                    input.readMessage(password);
                    break;
                }
                case 381962: {
                    if (nigori == null) {
                        nigori = new NigoriSpecifics();
                    }
                    input.readMessage(nigori);
                    break;
                }
                case 384954: {
                    if (extension == null) {
                        extension = new ExtensionSpecifics();
                    }
                    input.readMessage(extension);
                    break;
                }
                case 386914: {
                    if (app == null) {
                        app = new AppSpecifics();
                    }
                    input.readMessage(app);
                    break;
                }
                case 400954: {
                    if (session == null) {
                        session = new SessionSpecifics();
                    }
                    input.readMessage(session);
                    break;
                }
                case 511610: {
                    if (autofillProfile == null) {
                        autofillProfile = new AutofillProfileSpecifics();
                    }
                    input.readMessage(autofillProfile);
                    break;
                }
                case 708882: {
                    if (searchEngine == null) {
                        searchEngine = new SearchEngineSpecifics();
                    }
                    input.readMessage(searchEngine);
                    break;
                }
                // 769274 = 96159 * 8 + 2.
                case 769274: {
                    if (extensionSetting == null) {
                        extensionSetting = new ExtensionSettingSpecifics();
                    }
                    input.readMessage(extensionSetting);
                    break;
                }
                case 829250: {
                    if (appSetting == null) {
                        appSetting = new AppSettingSpecifics();
                    }
                    input.readMessage(appSetting);
                    break;
                }
                // 1202010 = 150251 * 8 + 2. The same rule holds for every case, so a new field's
                // case label must be derived from its field number this way or its data will land
                // in unknownFieldData.
                case 1202010: {
                    if (historyDeleteDirective == null) {
                        historyDeleteDirective = new HistoryDeleteDirectiveSpecifics();
                    }
                    input.readMessage(historyDeleteDirective);
                    break;
                }
                case 1224866: {
                    if (syncedNotification == null) {
                        syncedNotification = new SyncedNotificationSpecifics();
                    }
                    input.readMessage(syncedNotification);
                    break;
                }
                case 1236178: {
                    if (deviceInfo == null) {
                        deviceInfo = new DeviceInfoSpecifics();
                    }
                    input.readMessage(deviceInfo);
                    break;
                }
                case 1291970: {
                    if (experiments == null) {
                        experiments = new ExperimentsSpecifics();
                    }
                    input.readMessage(experiments);
                    break;
                }
                case 1307402: {
                    if (priorityPreference == null) {
                        priorityPreference = new PriorityPreferenceSpecifics();
                    }
                    input.readMessage(priorityPreference);
                    break;
                }
                // 1364322 = 170540 * 8 + 2.
                case 1364322: {
                    if (dictionary == null) {
                        dictionary = new DictionarySpecifics();
                    }
                    input.readMessage(dictionary);
                    break;
                }
                case 1452274: {
                    if (faviconTracking == null) {
                        faviconTracking = new FaviconTrackingSpecifics();
                    }
                    input.readMessage(faviconTracking);
                    break;
                }
                case 1456154: {
                    if (faviconImage == null) {
                        faviconImage = new FaviconImageSpecifics();
                    }
                    input.readMessage(faviconImage);
                    break;
                }
                case 1493298: {
                    if (managedUserSetting == null) {
                        managedUserSetting = new ManagedUserSettingSpecifics();
                    }
                    input.readMessage(managedUserSetting);
                    break;
                }
                case 1556658: {
                    if (managedUser == null) {
                        managedUser = new ManagedUserSpecifics();
                    }
                    input.readMessage(managedUser);
                    break;
                }
                case 1616210: {
                    if (managedUserSharedSetting == null) {
                        managedUserSharedSetting = new ManagedUserSharedSettingSpecifics();
                    }
                    input.readMessage(managedUserSharedSetting);
                    break;
                }
                // 1790074 = 223759 * 8 + 2.
                case 1790074: {
                    if (article == null) {
                        article = new ArticleSpecifics();
                    }
                    input.readMessage(article);
                    break;
                }
                case 1833362: {
                    if (appList == null) {
                        appList = new AppListSpecifics();
                    }
                    input.readMessage(appList);
                    break;
                }
                // 1886530 = 235816 * 8 + 2, matching the last write in writeTo.
                case 1886530: {
                    if (syncedNotificationAppInfo == null) {
                        syncedNotificationAppInfo = new SyncedNotificationAppInfoSpecifics();
                    }
                    input.readMessage(syncedNotificationAppInfo);
                    break;
                }
            }
        }
    }

    /**
     * Builds a fresh instance and fills it from the whole array; malformed bytes surface as
     * InvalidProtocolBufferNanoException.
     */
    public static EntitySpecifics parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new EntitySpecifics(), data);
    }

    /**
     * Fills a fresh instance from the stream's current position until tag 0 or an end-group tag is
     * read; a read failure propagates as IOException.
     */
    public static EntitySpecifics parseFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new EntitySpecifics().mergeFrom(input);
    }
}
