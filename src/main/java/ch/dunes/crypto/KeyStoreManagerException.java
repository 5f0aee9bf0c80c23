/*
 * A checked exception that carries only a message text and no cause.
 */
package ch.dunes.crypto;

/**
 * A key store could not be changed as asked.
 */
public class KeyStoreManagerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public KeyStoreManagerException(String message)
    {
        super(message);
    }
}
