/*
 * configure looks up the database type in the factory and makes it current. For a non-embedded
 * type it reads the connection settings, creates a database with a random name and switches the
 * settings to it. It also registers a JVM shutdown hook that drops that database. install runs the
 * remote installation on top of configure, and rows and text format query results and message
 * lines for comparison.
 */
package ch.dunes.vso.configuration.web;

import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

/**
 * Sets a new database of a type in the install folder, before the first run (a server's is dropped
 * at the end), reached by test.postgresql.host .port .user .password .database (test.mysql.*, or
 * TEST_POSTGRESQL_HOST...; default localhost, the type's port, config, config, config).
 */
public final class TestDatabase
{
    public static final String[] SERVERS = { "PostgreSQL", "MySQL" };

    public static DB_Generic configure(String type) throws Exception
    {
        Config_Database cd = new Config_Database();
        DB_Generic db = cd.getDBFactory().getForName(type);
        cd.setCurrentDB(db);
        if (!db.isEmbedded())
        {
            db.setHost(setting(type, "host", db.getHost()));
            db.setPort(setting(type, "port", db.getPort()));
            db.setUsername(setting(type, "user", "config"));
            db.setPassword(setting(type, "password", "config"));
            db.setDatabase(setting(type, "database", "config"));
            String base = db.getDatabase();
            // The name is "cfgtest" followed by the 32 hex digits of a random UUID, so repeated
            // runs get separate databases.
            String name = "cfgtest" + UUID.randomUUID().toString().replace("-", "");
            db.execute("CREATE DATABASE " + name);
            // The hook switches the settings back to the base database before dropping the new
            // one, and it swallows a failure so the JVM still exits.
            Runtime.getRuntime().addShutdownHook(new Thread(() ->
            {
                db.setDatabase(base);
                try
                {
                    db.execute("DROP DATABASE " + name);
                } catch (Exception e)
                {
                }
            }));
            db.setDatabase(name);
        }
        cd.saveToStream(null);
        return db;
    }

    public static DB_Generic install(String type) throws Exception
    {
        DB_Generic db = configure(type);
        db.remoteInstallDb();
        return db;
    }

    public static String rows(DB_Generic db, String sql) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        try (Connection c = db.connect(); ResultSet rs = c.createStatement().executeQuery(sql))
        {
            while (rs.next())
            {
                // Each row becomes its first two columns joined by a space, and the list prints as
                // "[a 1, b 2]".
                rows.add(rs.getString(1) + " " + rs.getString(2));
            }
        }
        return rows.toString();
    }

    public static String text(String level, String key)
    {
        // Gives the same "level: text" shape that ActionTestBase.messages returns, with the text
        // taken from the messages bundle.
        return level + ": " + ResourceBundle.getBundle("messages").getString(key);
    }

    private static String setting(String type, String key, String def)
    {
        // A system property wins over the environment variable, which wins over the default. For
        // "MySQL" and "port" the lookups are test.mysql.port, then TEST_MYSQL_PORT.
        String env = System.getenv(("TEST_" + type + "_" + key).toUpperCase());
        return System.getProperty("test." + type.toLowerCase() + "." + key, env == null ? def : env);
    }
}
