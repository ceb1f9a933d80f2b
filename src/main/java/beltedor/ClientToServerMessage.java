/*
 * Defines a protocol-buffer nano message that a client sends to a server: a share identifier, a
 * contents code from 1 to 4 naming the request kind, one optional sub-message per request kind,
 * and optional side fields such as debug info and client status. Callers fill the public fields,
 * then writeTo serializes the set ones in field-number order, and computeSerializedSize must count
 * exactly the same fields under the same null checks. mergeFrom reads tags until end of input and
 * overlays values onto the current instance, and the parseFrom helpers start that from a fresh,
 * cleared object.
 */
package beltedor;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

// Nano version of the ClientToServerMessage class.
public final class ClientToServerMessage extends
        ExtendableMessageNano<ClientToServerMessage> {
    /**
     * Allowed values of messageContents; mergeFrom keeps only these four and drops any other
     * number read for field 3.
     */
    public static final int COMMIT = 1;
    public static final int GET_UPDATES = 2;
    public static final int AUTHENTICATE = 3;
    public static final int CLEAR_DATA = 4;

    // required string share = 1;
    public String share;

    // optional int32 protocol_version = 2;
    public Integer protocolVersion;

    // required message_contents = 3; one of COMMIT, GET_UPDATES, AUTHENTICATE, CLEAR_DATA
    public Integer messageContents;

    // optional CommitMessage commit = 4;
    public CommitMessage commit;

    // optional GetUpdatesMessage get_updates = 5;
    public GetUpdatesMessage getUpdates;

    // optional AuthenticateMessage authenticate = 6;
    public AuthenticateMessage authenticate;

    // optional ClearUserDataMessage clear_user_data = 9;
    public ClearUserDataMessage clearUserData;

    // optional string store_birthday = 7;
    public String storeBirthday;

    // optional bool sync_problem_detected = 8;
    public Boolean syncProblemDetected;

    // optional DebugInfo debug_info = 10;
    public DebugInfo debugInfo;

    // optional beltedor.ChipBag bag_of_chips = 11;
    public ChipBag bagOfChips;

    // optional string api_key = 12;
    public String apiKey;

    // optional beltedor.ClientStatus client_status = 13;
    public ClientStatus clientStatus;

    // optional string invalidator_client_id = 14;
    public String invalidatorClientId;

    /**
     * Shared zero-length array built lazily with double-checked locking; volatile makes the
     * assignment visible to threads that skip the lock.
     */
    private static volatile ClientToServerMessage[] _emptyArray;
    public static ClientToServerMessage[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ClientToServerMessage[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * Starts every field at null and the size cache at unset by running clear.
     */
    public ClientToServerMessage() {
        clear();
    }

    public ClientToServerMessage clear() {
        share = null;
        protocolVersion = null;
        messageContents = null;
        commit = null;
        getUpdates = null;
        authenticate = null;
        clearUserData = null;
        storeBirthday = null;
        syncProblemDetected = null;
        debugInfo = null;
        bagOfChips = null;
        apiKey = null;
        clientStatus = null;
        invalidatorClientId = null;
        unknownFieldData = null;
        // -1 marks the cached serialized size as not computed, so a stale size is not reused after
        // the fields are reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // share and messageContents are written with no null check, so both must be set first; a
        // null messageContents fails on auto-unboxing with a NullPointerException.
        output.writeString(1, share);
        if (protocolVersion != null) {
            output.writeInt32(2, protocolVersion);
        }
        output.writeInt32(3, messageContents);
        if (commit != null) {
            output.writeMessage(4, commit);
        }
        if (getUpdates != null) {
            output.writeMessage(5, getUpdates);
        }
        if (authenticate != null) {
            output.writeMessage(6, authenticate);
        }
        if (storeBirthday != null) {
            output.writeString(7, storeBirthday);
        }
        if (syncProblemDetected != null) {
            output.writeBool(8, syncProblemDetected);
        }
        // clearUserData is written here, between fields 8 and 10, so output stays ordered by field
        // number even though the field is declared elsewhere.
        if (clearUserData != null) {
            output.writeMessage(9, clearUserData);
        }
        if (debugInfo != null) {
            output.writeMessage(10, debugInfo);
        }
        if (bagOfChips != null) {
            output.writeMessage(11, bagOfChips);
        }
        if (apiKey != null) {
            output.writeString(12, apiKey);
        }
        if (clientStatus != null) {
            output.writeMessage(13, clientStatus);
        }
        if (invalidatorClientId != null) {
            output.writeString(14, invalidatorClientId);
        }
        // Appends any unknown fields kept by mergeFrom after the known ones.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of the unknown and extension data that super.writeTo emits, so the
        // total matches the bytes writeTo produces.
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, share);
        if (protocolVersion != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, protocolVersion);
        }
        // Like writeTo, this counts messageContents without a null check, so it has the same
        // precondition.
        size += CodedOutputByteBufferNano.computeInt32Size(3, messageContents);
        if (commit != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, commit);
        }
        if (getUpdates != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, getUpdates);
        }
        if (authenticate != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, authenticate);
        }
        if (storeBirthday != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, storeBirthday);
        }
        if (syncProblemDetected != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, syncProblemDetected);
        }
        if (clearUserData != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, clearUserData);
        }
        if (debugInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, debugInfo);
        }
        if (bagOfChips != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, bagOfChips);
        }
        if (apiKey != null) {
            size += CodedOutputByteBufferNano.computeStringSize(12, apiKey);
        }
        if (clientStatus != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, clientStatus);
        }
        if (invalidatorClientId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(14, invalidatorClientId);
        }
        return size;
    }

    @Override
    public ClientToServerMessage mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        // Each tag is the field number shifted left by 3, plus the wire type; for example field 1
        // as length-delimited data (type 2) gives 10, and field 3 as a varint (type 0) gives 24.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag yields 0 at the end of input, which ends a successful parse.
                case 0:
                    return this;
                default: {
                    // Tags not listed below are kept as unknown field data; when storeUnknownField
                    // reports false, such as for an end-group tag, parsing stops and returns what
                    // has been read so far.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // Scalar and string fields are overwritten, so if a tag repeats, the last
                    // value read wins.
                    share = input.readString();
                    break;
                }
                case 16: {
                    protocolVersion = input.readInt32();
                    break;
                }
                // Field 3 is read as a varint but stored only when it matches one of the four
                // constants; a value such as 7 is consumed and discarded, leaving messageContents
                // as it was.
                case 24: {
                    int value = input.readInt32();
                    int rawValue = value;
                    switch (value) {
                        case COMMIT:
                        case GET_UPDATES:
                        case AUTHENTICATE:
                        case CLEAR_DATA:
                            messageContents = rawValue;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 34: {
                    // Nested messages are created only when absent, so a repeated tag merges into
                    // the existing instance instead of replacing it.
                    if (commit == null) {
                        commit = new CommitMessage();
                    }
                    input.readMessage(commit);
                    break;
                }
                case 42: {
                    if (getUpdates == null) {
                        getUpdates = new GetUpdatesMessage();
                    }
                    input.readMessage(getUpdates);
                    break;
                }
                case 50: {
                    if (authenticate == null) {
                        authenticate = new AuthenticateMessage();
                    }
                    input.readMessage(authenticate);
                    break;
                }
                case 58: {
                    storeBirthday = input.readString();
                    break;
                }
                case 64: {
                    syncProblemDetected = input.readBool();
                    break;
                }
                case 74: {
                    if (clearUserData == null) {
                        clearUserData = new ClearUserDataMessage();
                    }
                    input.readMessage(clearUserData);
                    break;
                }
                case 82: {
                    if (debugInfo == null) {
                        debugInfo = new DebugInfo();
                    }
                    input.readMessage(debugInfo);
                    break;
                }
                case 90: {
                    if (bagOfChips == null) {
                        bagOfChips = new ChipBag();
                    }
                    input.readMessage(bagOfChips);
                    break;
                }
                case 98: {
                    apiKey = input.readString();
                    break;
                }
                case 106: {
                    if (clientStatus == null) {
                        clientStatus = new ClientStatus();
                    }
                    input.readMessage(clientStatus);
                    break;
                }
                case 114: {
                    invalidatorClientId = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Parses a complete byte array into a new message and reports malformed input as
     * InvalidProtocolBufferNanoException.
     */
    public static ClientToServerMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ClientToServerMessage(), data);
    }

    /**
     * Reads from the stream's current position until the stream ends or an end-group tag appears,
     * as mergeFrom does.
     */
    public static ClientToServerMessage parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new ClientToServerMessage().mergeFrom(input);
    }
}
