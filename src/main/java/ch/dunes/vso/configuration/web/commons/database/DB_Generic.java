/*
 * Represents one database type and its connection settings, and installs or updates its schema
 * from scripts shipped as resources. connect loads the driver and opens a JDBC connection to the
 * URL built from the settings. validateConfiguration compares the stored version with
 * SCHEMA_VERSION and sets installNeeded or updateNeeded for the page. remoteInstallDb and
 * remoteUpdateDb then run upgrade, which applies the missing scripts in order; the embedded type
 * is upgraded during validation itself.
 */
package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.db.DatabaseException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * One database type with its connection settings: connects through the type's JDBC driver, reads
 * the version of the shipped schema, installs it and updates an older one. The embedded type has
 * no port: it is kept in the install folder and makes its tables itself.
 */
public class DB_Generic implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Version of the shipped schema; the resource schema-N.sql brings version N-1 to N.
     */
    public static final int SCHEMA_VERSION = 2;

    private final String databaseName;

    private final String driver;

    private final String urlPrefix;

    private final boolean embedded;

    private String host = "localhost";

    private String port;

    private String database = "config";

    private String username = "";

    private String password = "";

    /**
     * Both flags are set only by validateConfiguration and are reset at its start.
     */
    private boolean installNeeded;

    private boolean updateNeeded;

    public DB_Generic(String databaseName, String driver, String urlPrefix, String port)
    {
        this.databaseName = databaseName;
        this.driver = driver;
        this.urlPrefix = urlPrefix;
        this.port = port;
        // Embedded is decided once, from the port: only a type built with a null port counts as
        // embedded.
        this.embedded = port == null;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getInformationText()
    {
        // A message key: "PostgreSQL" gives "database.info.postgresql".
        return "database.info." + databaseName.toLowerCase();
    }

    public boolean isEmbedded()
    {
        return embedded;
    }

    public String getConnectionUrl()
    {
        return isEmbedded() ? urlPrefix + VSOPathConstants.getInstallFile("db/server").getAbsolutePath()
                : urlPrefix + "//" + host + ":" + port + "/" + database;
    }

    public Connection connect() throws DatabaseException
    {
        try
        {
            // The driver class is loaded before DriverManager looks it up. A missing driver or a
            // refused connection ends as a DatabaseException with the cause kept.
            Class.forName(driver);
            return DriverManager.getConnection(getConnectionUrl(), username, password);
        } catch (Exception e)
        {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * Runs one statement with the given parameters; returns the count of rows changed.
     */
    public int execute(String sql, Object... params) throws DatabaseException
    {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                // Parameters bind in order from index 1, so params[0] fills the first ?.
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e)
        {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * The version of the installed schema, 0 when it has no version table.
     */
    public int getSchemaVersion() throws DatabaseException
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            ResultSet rs = s.executeQuery("SELECT version FROM server_version");
            // Only the first row counts; an empty table also gives 0.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e)
        {
            // A failing query, such as one on a missing version table, reads as version 0, the
            // same as an uninstalled schema.
            return 0;
        }
    }

    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        // Reset first so that flags from an earlier run do not outlive a changed database.
        installNeeded = false;
        updateNeeded = false;
        try
        {
            int version = getSchemaVersion();
            if (isEmbedded())
            {
                // The embedded database is brought to SCHEMA_VERSION at once, so it never reports
                // that an install or update is needed.
                upgrade(version);
            } else if (version == 0)
            {
                installNeeded = true;
                errors.add(ValidationElement.error("The database tables are not installed."));
            } else if (version < SCHEMA_VERSION)
            {
                // Example: stored version 1 sets this flag and reports "... version 1 and must be
                // updated to version 2."; a version equal to or above SCHEMA_VERSION adds no
                // error.
                updateNeeded = true;
                errors.add(ValidationElement.error("The database tables are of version " + version
                        + " and must be updated to version " + SCHEMA_VERSION + "."));
            }
        } catch (DatabaseException e)
        {
            errors.add(ValidationElement.error(e.getMessage()));
        }
        return errors;
    }

    public void remoteInstallDb() throws DatabaseException
    {
        upgrade(0);
    }

    public void remoteUpdateDb() throws DatabaseException
    {
        int version = getSchemaVersion();
        // Version 0 cannot be told apart from having no tables, so the update is refused and the
        // install path must be used instead.
        if (version == 0)
        {
            throw new DatabaseException("The database tables are not installed.");
        }
        upgrade(version);
    }

    /**
     * Runs the schema scripts that follow the given version, up to the shipped one.
     */
    private void upgrade(int version) throws DatabaseException
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            // Example: from version 1 only schema-2.sql runs; from SCHEMA_VERSION or above, no
            // script runs.
            for (int v = version + 1; v <= SCHEMA_VERSION; v++)
            {
                String script = IOUtils.toString(getClass().getResourceAsStream("/ch/dunes/vso/db/schema-" + v + ".sql"), "UTF-8");
                // Statements are cut at every ';', so a script may use it only as a separator.
                // Blank pieces, such as the text after the last ';', are skipped.
                for (String sql : script.split(";"))
                {
                    if (sql.trim().length() > 0)
                    {
                        s.execute(sql);
                    }
                }
            }
        } catch (SQLException | IOException e)
        {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    public boolean getInstallNeeded()
    {
        return installNeeded;
    }

    public boolean getUpdateNeeded()
    {
        return updateNeeded;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getDatabase()
    {
        return database;
    }

    public void setDatabase(String database)
    {
        this.database = database;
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
