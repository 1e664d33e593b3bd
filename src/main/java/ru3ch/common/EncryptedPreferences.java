/*
 * Stores string values in a private SharedPreferences file. Each value is encrypted with AES in
 * CBC mode and, when encryptKeys is set, each key with AES in ECB mode. The constructor derives
 * one AES key from the SHA-256 hash of the secret and initialises all three ciphers once. put and
 * get then reuse them, turning values into Base64 text and back. Any crypto or encoding failure
 * surfaces as the unchecked CryptoException.
 */
package ru3ch.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences {

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    // ECB without IV, so an encrypted key is always the same and can be looked up
    private final Cipher keyCipher;
    private final SharedPreferences preferences;
    private final boolean encryptKeys;

    public EncryptedPreferences(Context context, String preferencesName, String secretKey, boolean encryptKeys) {
        try {
            encryptCipher =  Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher =  Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher =  Cipher.getInstance("AES/ECB/PKCS5Padding");
            initCiphers(secretKey);
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    private static byte[] doCipher(Cipher cipher, byte[] bytes) {
        try {
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    private void putEncrypted(String key, String value) {
        String valueEnc = encryptString(value, encryptCipher);
        // commit writes synchronously, so the value is on disk before put returns.
        preferences.edit().putString(key, valueEnc).commit();
    }

    private String encryptKey(String key) {
        return encryptKeys ? encryptString(key, keyCipher) : key;
    }

    protected String encryptString(String value, Cipher cipher) {
        byte[] bytes;
        try {
            bytes = doCipher(cipher, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }

        // NO_WRAP keeps the Base64 output on one line and matches the flag used when decoding in
        // decryptString.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    protected IvParameterSpec createIv() {
        // The IV is one cipher block long, 16 bytes for AES, copied from the start of a fixed
        // string, so the encrypt and decrypt ciphers share the same IV.
        byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected void initCiphers(String secretKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException {
        IvParameterSpec iv = createIv();
        SecretKeySpec key = createKey(secretKey);
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
        decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
        keyCipher.init(Cipher.ENCRYPT_MODE, key);
    }

    public void put(String key, String value) {
        // A null value removes the entry instead of storing it, so a later get for that key
        // returns null.
        if (value == null)
            preferences.edit().remove(encryptKey(key)).commit();
        else
            putEncrypted(encryptKey(key), value);
    }

    protected SecretKeySpec createKey(String secretKey) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-256 always yields 32 bytes, so a secret of any length becomes a 256-bit AES key.
        byte[] keyBytes = sha256(secretKey);
        return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
    }

    protected byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(s.getBytes("UTF-8"));
    }

    public String get(String key) {
        // A missing key gives null; a stored value that fails to decrypt makes doCipher throw
        // CryptoException.
        if (preferences.contains(encryptKey(key)))
            return decryptString(preferences.getString(encryptKey(key), ""));
        else
            return null;
    }

    protected String decryptString(String value) {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        // doFinal returns the cipher to its initialised state, so one decrypt cipher serves every
        // call.
        bytes = doCipher(decryptCipher, bytes);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * The exception is unchecked, so callers of put and get need no throws clauses.
     */
    public static class CryptoException extends RuntimeException {
        public CryptoException(Throwable e) {
            super(e);
        }
    }
}
