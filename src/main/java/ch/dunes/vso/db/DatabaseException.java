/*
 * Checked exception for failed database operations, carrying a message and, optionally, the cause
 * that raised it.
 */
package ch.dunes.vso.db;

/**
 * A database operation failed; the message is the driver's.
 */
public class DatabaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DatabaseException(String message)
    {
        super(message);
    }

    public DatabaseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
