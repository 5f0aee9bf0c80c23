package ch.dunes.vso.configuration.web;

import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

/**
 * Points the test's install folder at a new database of a type, before the test's first run. A
 * server is reached through test.postgresql.host (.port .user .password .database; test.mysql.*)
 * or TEST_POSTGRESQL_HOST... (default localhost, the type's port, vco, vco, vco), whose user
 * creates a database for each call, dropped when the JVM ends.
 */
public final class TestDatabase
{
    public static final String[] SERVERS = { "PostgreSQL", "MySQL" };

    public static final String[] TYPES = { "PostgreSQL", "MySQL", "Embedded" };

    /**
     * A new database of the type, without tables.
     */
    public static DB_Generic configure(String type) throws Exception
    {
        Config_Database cd = new Config_Database();
        final DB_Generic db = cd.getDBFactory().getForName(type);
        cd.setCurrentDB(db);
        if (!db.isEmbedded())
        {
            db.setHost(setting(type, "host", db.getHost()));
            db.setPort(setting(type, "port", db.getPort()));
            db.setUsername(setting(type, "user", "vco"));
            db.setPassword(setting(type, "password", "vco"));
            db.setDatabase(setting(type, "database", "vco"));
            final String name = "vcot" + UUID.randomUUID().toString().replace("-", "");
            db.execute("CREATE DATABASE " + name);
            final String base = db.getDatabase();
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                public void run()
                {
                    db.setDatabase(base);
                    try
                    {
                        db.execute("DROP DATABASE " + name);
                    } catch (Exception e)
                    {
                    }
                }
            });
            db.setDatabase(name);
        }
        cd.saveToStream(null);
        return db;
    }

    /**
     * A new database of the type, with the shipped schema.
     */
    public static DB_Generic install(String type) throws Exception
    {
        DB_Generic db = configure(type);
        db.remoteInstallDb();
        return db;
    }

    /**
     * The rows the query gives, each as its values joined by spaces.
     */
    public static List<String> rows(DB_Generic db, String sql) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        try (Connection c = db.connect(); ResultSet rs = c.createStatement().executeQuery(sql))
        {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next())
            {
                String row = rs.getString(1);
                for (int i = 2; i <= md.getColumnCount(); i++)
                {
                    row += " " + rs.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The text of a messages key, as messages() shows it with its level.
     */
    public static String text(String level, String key)
    {
        return level + ": " + ResourceBundle.getBundle("messages").getString(key);
    }

    private static String setting(String type, String key, String def)
    {
        String env = System.getenv(("TEST_" + type + "_" + key).toUpperCase());
        return System.getProperty("test." + type.toLowerCase() + "." + key, env == null ? def : env);
    }
}
