package ch.dunes.vso.configuration.web.commons.database;

import java.io.Serializable;

/**
 * The database types the server can use, each known by its name.
 */
public class DBFactory implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String[] getAvailableDatabases()
    {
        return new String[0];
    }

    public DB_Generic getForName(String name)
    {
        return null;
    }
}
