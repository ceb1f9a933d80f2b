/*
 * Holds three symmetric keys (user, encryption and MAC) and uses them to seal and open data. The
 * keys come either from initByDerivation, which runs PBKDF2 over the origin, account and password,
 * or from raw bytes through initByImport, and exportKeys hands those bytes back. One of the init
 * methods must run before any other method. encrypt and decrypt use AES-CBC with a random IV and
 * an HMAC-SHA256 tag, while permute gives a repeatable token for a type and name pair, with
 * NigoriStream serializing the inputs.
 */
package com.brimevo.sync;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import beltedor.NigoriKey;

public class Nigori {
    public static int Password = 1;

    Key user_key_;
    Key encryption_key_;
    Key mac_key_;

    /**
     * Each derived key is 128 bits, 16 bytes, which fits AES-128.
     */
    final static int kSaltKeySizeInBits = 128;
    final static int kDerivedKeySizeInBits = 128;
    /**
     * Matches the AES block size.
     */
    final static int kIvSize = 16; // 16 bytes, 128 bits
    final static String kSaltSalt = "saltsalt";
    final static int kSaltIterations = 1001;
    /**
     * Each key gets its own iteration count, so the three keys differ although each comes from the
     * same password and salt.
     */
    final static int kUserIterations = 1002;
    final static int kEncryptionIterations = 1003;
    final static int kSigningIterations = 1004;
    /**
     * Length of an HMAC-SHA256 tag, which decrypt strips from the end of a message.
     */
    final static int kHashSize = 32; // 32 bytes, 256 bits

    boolean initByDerivation(String account, String origin, String password) {
        try {
            NigoriStream nigoriStream = new NigoriStream();
            // Origin is written before account; swapping them changes the salt and so every
            // derived key.
            nigoriStream.write(origin);
            nigoriStream.write(account);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The salt is itself a PBKDF2 output: the serialized origin and account act as the
            // password and the fixed kSaltSalt bytes as its salt.
            KeySpec keySpec = new PBEKeySpec(nigoriStream.str(), kSaltSalt.getBytes(), kSaltIterations, kSaltKeySizeInBits);
            Key saltKey = keyFactory.generateSecret(keySpec);
            SecretKeySpec salt = new SecretKeySpec(saltKey.getEncoded(),"HmacSHA1");
            keySpec = new PBEKeySpec(password.toCharArray(), salt.getEncoded(), kUserIterations, kDerivedKeySizeInBits);
            user_key_ = keyFactory.generateSecret(keySpec);
            // The raw derived bytes are rewrapped as an AES key so that Cipher.init accepts them.
            user_key_ = new SecretKeySpec(user_key_.getEncoded(), "AES");

            keySpec = new PBEKeySpec(password.toCharArray(), salt.getEncoded(), kEncryptionIterations, kDerivedKeySizeInBits);
            encryption_key_ = keyFactory.generateSecret(keySpec);
            encryption_key_ = new SecretKeySpec(encryption_key_.getEncoded(), "AES");

            keySpec = new PBEKeySpec(password.toCharArray(), salt.getEncoded(), kSigningIterations, kDerivedKeySizeInBits);
            mac_key_ = keyFactory.generateSecret(keySpec);
            mac_key_ = new SecretKeySpec(mac_key_.getEncoded(), "HmacSHA1");
            return true;

        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any failure is printed and reported as false; key fields assigned before the failure
        // keep their new values.
        return false;
    }
    boolean initByImport(byte[] user_key, byte[] encryption_key, byte[] mac_key) {
        user_key_ = new SecretKeySpec(user_key, "AES");
        encryption_key_ = new SecretKeySpec(encryption_key, "AES");
        mac_key_ = new SecretKeySpec(mac_key, "HmacSHA1");
        // Always returns true; exportKeys returns the same raw bytes, so exporting and then
        // importing restores equal keys.
        return true;
    }

    String permute(int type, String name) {
        try {
            NigoriStream nigoriStream = new NigoriStream();
            // The serialized type and name form the plaintext, so equal pairs map to equal strings
            // under the same keys.
            nigoriStream.write(type);
            nigoriStream.write(name);
            // fixed zero IV keeps the result deterministic
            byte[] iv = new byte[kIvSize];
            for (int i = 0; i < kIvSize; i++)
                iv[i] = 0;

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            AlgorithmParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, encryption_key_, ivParams);
            byte[] data = nigoriStream.bytes();

            byte[] ciphertext = cipher.doFinal(data);

                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(mac_key_);
                // The tag covers only the ciphertext, and no IV is emitted because its bytes are
                // always zero.
                byte[] result = mac.doFinal(ciphertext);

                ByteArrayOutputStream totalMessage = new ByteArrayOutputStream();
                totalMessage.write(ciphertext);
                totalMessage.write(result);

            // Output is the ciphertext and then the 32-byte tag: a pair that fits one 16-byte
            // block gives 16 + 32 = 48 bytes, or 64 Base64 characters.
            return Base64.encodeToString(totalMessage.toByteArray(), Base64.NO_WRAP);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        // Null signals that some step failed; callers get no exception.
        return null;
    }

    String encrypt(byte[] plaintext) {
        try {
            byte[] iv = new byte[kIvSize];
            // A fresh random IV per call makes repeated encryptions of the same plaintext differ,
            // unlike permute.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            AlgorithmParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, encryption_key_, ivParams);
            byte[] encrypted = cipher.doFinal(plaintext);

            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(mac_key_);
            byte[] hmacmd = mac.doFinal(encrypted);

            ByteArrayOutputStream totalMessage = new ByteArrayOutputStream();
            // The layout is IV, ciphertext, tag, and decrypt relies on this order and the 16- and
            // 32-byte sizes. A 10-byte plaintext pads to 16, giving 16 + 16 + 32 = 64 bytes, or 88
            // Base64 characters.
            totalMessage.write(iv);
            totalMessage.write(encrypted);
            totalMessage.write(hmacmd);
            return Base64.encodeToString(totalMessage.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }
    byte[] decrypt(String encrypted) {
        try {
            // DEFAULT decoding accepts the NO_WRAP output of encrypt.
            byte[] plain = Base64.decode(encrypted, Base64.DEFAULT);
            // 64 bytes is the shortest possible message: a 16-byte IV, one 16-byte block and a
            // 32-byte tag.
            if (plain.length < 64) return null;

            byte[] iv = new byte[kIvSize];
            for (int i=0; i<iv.length; i++) iv[i] = plain[i];

            // Ciphertext length is the total minus 16 IV bytes and 32 tag bytes, so a 64-byte
            // message leaves 16.
            byte[] encryptedData = new byte[plain.length - 48];
            for (int i=0; i<encryptedData.length; i++) encryptedData[i] = plain[i + iv.length];

            byte[] hmac = new byte[kHashSize];
            for (int i=0; i<hmac.length; i++)
                hmac[i] = plain[plain.length-hmac.length + i];

            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(mac_key_);
            // The tag is checked before decrypting, and a mismatch returns null.
            if (!Arrays.equals(hmac, mac.doFinal(encryptedData))) return null;

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, encryption_key_, new IvParameterSpec(iv));
            // doFinal strips the padding; a padding failure is caught below and also yields null.
            return cipher.doFinal(encryptedData);

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    NigoriKey exportKeys() {
        NigoriKey keys = new NigoriKey();
        // Raw key bytes; the fields are null until an init method has run.
        keys.userKey = user_key_.getEncoded();
        keys.encryptionKey = encryption_key_.getEncoded();
        keys.macKey = mac_key_.getEncoded();
        return keys;
    }

    /**
     * Collects length-prefixed fields in one buffer: bytes() feeds the cipher and str() feeds
     * PBEKeySpec, which takes chars.
     */
    public class NigoriStream {
        public ByteArrayOutputStream stream;
        NigoriStream() {
            stream = new ByteArrayOutputStream();
        }

        public void write(String str) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The prefix is ByteSwapper.swap of str.length(), the character count, and it is
            // followed by the string's bytes in the platform default charset.
            buffer.write(ByteSwapper.swap(str.length()));
            buffer.write(str.getBytes());
            stream.write(buffer.toByteArray());
        }

        public void write(int value) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // An int is written as a prefix for 4 followed by the swapped value, so it is framed
            // like a four-byte field.
            buf.write(ByteSwapper.swap(4));
            buf.write(ByteSwapper.swap(value));
            stream.write(buf.toByteArray());
        }

        public byte[] bytes() {
            return stream.toByteArray();
        }

        public char[] str() {
            byte [] bytes = stream.toByteArray();
            // Each byte is read unsigned into a char from 0 to 255: byte -1 maps to 255, -128 to
            // 128, and 0 to 127 stay the same.
            char [] chars = new char[bytes.length];
            for (int i=0; i<bytes.length; i++) {
                if (bytes[i] >= 0) chars[i] = (char) bytes[i];
                else chars[i] = (char) (256 + bytes[i]);
            }
            return chars;
        }
    }
}
