/*
 * Encrypt draws a fresh 16-byte IV, encrypts the UTF-8 bytes and returns Base64 of the IV followed
 * by the cipher text; decrypt splits those same 16 bytes off again. Both get their cipher from one
 * synchronized helper, which creates the key file on first use and reads it on every call.
 */
package ch.dunes.util;

import java.io.File;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

/**
 * Encrypts and decrypts the passwords that pages hand to the browser: AES with a random key kept
 * in the install folder (conf/password.key); the text is Base64 of IV and cipher text.
 */
public class EncryptHelper
{
    public static final String KEY_FILE = "conf/password.key";

    public static String encrypt(String plain) throws Exception
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes("UTF-8"));
        // copyOf grows the IV array to the full length, so the IV fills bytes 0 to 15 and the
        // cipher text is copied in after it; e.g. 5 text bytes pad to one 16-byte block, giving 32
        // bytes in all.
        byte[] all = Arrays.copyOf(iv, 16 + data.length);
        System.arraycopy(data, 0, all, 16, data.length);
        return Base64.getEncoder().encodeToString(all);
    }

    public static String decrypt(String encrypted) throws Exception
    {
        byte[] all = Base64.getDecoder().decode(encrypted);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
        return new String(plain, "UTF-8");
    }

    /**
     * Synchronized so that two first calls cannot both write a key. Deleting or replacing the key
     * file brings in a different key, and texts encrypted before that no longer decrypt.
     */
    private static synchronized Cipher cipher(int mode, byte[] iv) throws Exception
    {
        File file = VSOPathConstants.getInstallFile(KEY_FILE);
        if (!file.isFile())
        {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            FileUtils.writeByteArrayToFile(file, key);
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(FileUtils.readFileToByteArray(file), "AES"), new IvParameterSpec(iv));
        return c;
    }
}
