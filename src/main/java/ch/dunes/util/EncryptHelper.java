package ch.dunes.util;

/**
 * Encrypts and decrypts the passwords that pages hand to the browser.
 */
public class EncryptHelper
{
    public static String encrypt(String plain) throws Exception
    {
        throw new UnsupportedOperationException("not available yet");
    }

    public static String decrypt(String encrypted) throws Exception
    {
        throw new UnsupportedOperationException("not available yet");
    }
}
