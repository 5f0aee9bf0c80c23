/*
 * Carries one validation finding: a flag that tells an error from a warning, and the message to
 * show. It is built through the error and warning factories and cannot change once made.
 */
package ch.dunes.vso.configuration.web.commons;

import java.io.Serializable;

/**
 * One problem found when a configuration element is validated. Errors make the entry fail its
 * validation; warnings are only shown.
 */
public class ValidationElement implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean error;

    private final String message;

    public ValidationElement(boolean error, String message)
    {
        this.error = error;
        this.message = message;
    }

    public static ValidationElement error(String message)
    {
        return new ValidationElement(true, message);
    }

    public static ValidationElement warning(String message)
    {
        return new ValidationElement(false, message);
    }

    public boolean isError()
    {
        return error;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        // The kind comes first, so error("x") prints as "error: x" and warning("x") prints as
        // "warning: x".
        return (error ? "error: " : "warning: ") + message;
    }
}
