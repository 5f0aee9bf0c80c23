/*
 * One report line with its severity and text, both fixed at construction and read directly as
 * public fields.
 */
package ch.dunes.vso.sdk.conf;

/**
 * One line of the report of an installation.
 */
public class ConfigurationError
{
    public enum Severity
    {
        Error, Warning, Info
    }

    public final Severity severity;

    public final String description;

    public ConfigurationError(Severity severity, String description)
    {
        this.severity = severity;
        this.description = description;
    }
}
