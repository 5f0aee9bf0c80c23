/*
 * Builds the three supported types once and hands them out by name; the shared instances keep
 * whatever settings callers give them.
 */
package ch.dunes.vso.configuration.web.commons.database;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The database types the server can use, each known by its name; the same instance is handed out
 * for a name, so that the settings bound to it stay.
 */
public class DBFactory implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so getAvailableDatabases lists PostgreSQL, MySQL and Embedded in
     * that order.
     */
    private final Map<String, DB_Generic> databases = new LinkedHashMap<String, DB_Generic>();

    public DBFactory()
    {
        add(new DB_Generic("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql:", "5432"));
        add(new DB_Generic("MySQL", "org.mariadb.jdbc.Driver", "jdbc:mariadb:", "3306"));
        // The null port is what marks this type as embedded.
        add(new DB_Generic("Embedded", "org.h2.Driver", "jdbc:h2:", null));
    }

    private void add(DB_Generic db)
    {
        // Keyed by the type's own name, which is the same text that is written as database.type.
        databases.put(db.getDatabaseName(), db);
    }

    public String[] getAvailableDatabases()
    {
        return databases.keySet().toArray(new String[0]);
    }

    /**
     * The type of that name, or null for an unknown name.
     */
    public DB_Generic getForName(String name)
    {
        return databases.get(name);
    }
}
