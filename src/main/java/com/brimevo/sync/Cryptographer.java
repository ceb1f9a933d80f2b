package com.brimevo.sync;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.util.HashMap;

import beltedor.EncryptedData;
import beltedor.NigoriKey;
import beltedor.NigoriKeyBag;

/**
 * Holds the Nigori keys by name, one of them the default, and encrypts and decrypts sync data with
 * them. A key's name is "nigori-key" permuted under that key, so an EncryptedData's key name says
 * which key opens it. Not ready while no default key is known.
 */
public class Cryptographer {
    private static final String TAG = "Cryptographer";
    private static final String kNigoriKeyName = "nigori-key";

    private final HashMap<String, Nigori> nigoris = new HashMap<String, Nigori>();
    private String defaultNigoriName;

    /**
     * What a key is derived from: host name and user name salt the password.
     */
    public static class KeyParams {
        final String hostname;
        final String username;
        final String password;

        public KeyParams(String hostname, String username, String password) {
            this.hostname = hostname;
            this.username = username;
            this.password = password;
        }
    }

    public synchronized boolean isReady() {
        return defaultNigoriName != null && nigoris.containsKey(defaultNigoriName);
    }

    /**
     * Derives a key from the params and makes it the default.
     */
    public synchronized boolean addKey(KeyParams params) {
        Nigori nigori = new Nigori();
        if (!nigori.initByDerivation(params.username, params.hostname, params.password)) {
            Log.e(TAG, "Key derivation failed");
            return false;
        }
        String name = nigori.permute(Nigori.Password, kNigoriKeyName);
        if (name == null) {
            Log.e(TAG, "Key name failed");
            return false;
        }
        nigoris.put(name, nigori);
        defaultNigoriName = name;
        return true;
    }

    public synchronized EncryptedData encrypt(MessageNano message) {
        return encryptString(MessageNano.toByteArray(message));
    }

    /**
     * Encrypts the bytes under the default key; null while not ready.
     */
    public synchronized EncryptedData encryptString(byte[] data) {
        if (data == null || !isReady()) {
            return null;
        }
        String blob = nigoris.get(defaultNigoriName).encrypt(data);
        if (blob == null) {
            return null;
        }
        EncryptedData encrypted = new EncryptedData();
        encrypted.keyName = defaultNigoriName;
        encrypted.blob = blob;
        return encrypted;
    }

    public synchronized boolean canDecrypt(EncryptedData encrypted) {
        return encrypted != null && encrypted.keyName != null
                && nigoris.containsKey(encrypted.keyName);
    }

    /**
     * The plaintext bytes, or null when the key is unknown or the data does not check out.
     */
    public synchronized byte[] decryptToString(EncryptedData encrypted) {
        if (!canDecrypt(encrypted) || encrypted.blob == null) {
            return null;
        }
        return nigoris.get(encrypted.keyName).decrypt(encrypted.blob);
    }

    /**
     * Decrypts and merges the plaintext message into target.
     */
    public synchronized boolean decrypt(EncryptedData encrypted, MessageNano target) {
        byte[] plaintext = decryptToString(encrypted);
        if (plaintext == null) {
            return false;
        }
        try {
            MessageNano.mergeFrom(target, plaintext);
            return true;
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The default key as a serialized NigoriKey; null while not ready.
     */
    public synchronized byte[] getDefaultNigoriKeyData() {
        if (!isReady()) {
            return null;
        }
        return MessageNano.toByteArray(exportKey(defaultNigoriName));
    }

    /**
     * Every key, as a NigoriKeyBag encrypted under the default key; null while not ready.
     */
    public synchronized EncryptedData getKeys() {
        if (!isReady()) {
            return null;
        }
        NigoriKeyBag bag = new NigoriKeyBag();
        bag.key = new NigoriKey[nigoris.size()];
        int i = 0;
        for (String name : nigoris.keySet()) {
            bag.key[i++] = exportKey(name);
        }
        return encryptString(MessageNano.toByteArray(bag));
    }

    public synchronized void setDefaultKey(String name) {
        defaultNigoriName = name;
    }

    public synchronized String getDefaultNigoriKeyName() {
        return defaultNigoriName;
    }

    /**
     * Adds a serialized NigoriKey and makes it the default.
     */
    public synchronized boolean importNigoriKey(byte[] serialized) {
        try {
            NigoriKey key = NigoriKey.parseFrom(serialized);
            if (!installKey(key)) {
                return false;
            }
            defaultNigoriName = key.name;
            return true;
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds the keys of an encrypted key bag that are not known yet; the default stays.
     */
    public synchronized boolean installKeys(EncryptedData keybag) {
        byte[] plaintext = decryptToString(keybag);
        if (plaintext == null) {
            return false;
        }
        try {
            NigoriKeyBag bag = NigoriKeyBag.parseFrom(plaintext);
            for (NigoriKey key : bag.key) {
                if (key.name != null && !nigoris.containsKey(key.name)) {
                    installKey(key);
                }
            }
            return true;
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The default key, Base64, to be kept across restarts; null while not ready.
     */
    public synchronized String getBootstrapToken() {
        byte[] data = getDefaultNigoriKeyData();
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Restores the default key from a bootstrap token; a null or empty token restores nothing.
     */
    public synchronized void bootstrap(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        importNigoriKey(Base64.decode(token, Base64.NO_WRAP));
    }

    private NigoriKey exportKey(String name) {
        NigoriKey key = nigoris.get(name).exportKeys();
        key.name = name;
        return key;
    }

    private boolean installKey(NigoriKey key) {
        if (key.name == null || key.encryptionKey == null || key.macKey == null) {
            Log.e(TAG, "Incomplete key");
            return false;
        }
        Nigori nigori = new Nigori();
        // Key bags may leave out the user key, which nothing encrypts with; the encryption key
        // stands in for it so that the key can be exported again.
        nigori.initByImport(key.userKey != null ? key.userKey : key.encryptionKey,
                key.encryptionKey, key.macKey);
        nigoris.put(key.name, nigori);
        return true;
    }
}
