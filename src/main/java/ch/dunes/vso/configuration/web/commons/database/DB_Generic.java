package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.DatabaseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One database type with its connection settings.
 */
public abstract class DB_Generic implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String username;

    private String password;

    public abstract String getDatabaseName();

    public abstract String getInformationText();

    public boolean isEmbedded()
    {
        return false;
    }

    public String getConnectionUrl()
    {
        return null;
    }

    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        return new ArrayList<ValidationElement>();
    }

    public void remoteInstallDb() throws DatabaseException
    {
        throw new DatabaseException("not available yet");
    }

    public void remoteUpdateDb() throws DatabaseException
    {
        throw new DatabaseException("not available yet");
    }

    public boolean getInstallNeeded()
    {
        return false;
    }

    public boolean getUpdateNeeded()
    {
        return false;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
