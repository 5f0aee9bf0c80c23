/*
 * Binds the database page to one of the types from DBFactory and stores the choice with its
 * settings. readProperties picks the type by its stored name and fills in its host, port, name,
 * user and password. writeProperties stores them back, and for an embedded type it keeps only the
 * name. Validation is handed to the chosen type, and getConfiguredDB gives other code the stored
 * choice.
 */
package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The database the server uses: its type and that type's settings, kept in the install folder.
 * No type is set until one is saved.
 */
public class Config_Database extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    /**
     * There is one factory per element, so a type picked by name keeps the settings the page typed
     * into it.
     */
    private final DBFactory factory = new DBFactory();

    private DB_Generic currentDB;

    @Override
    protected String getFileName()
    {
        return "conf/database.properties";
    }

    /**
     * Once loaded, the element keeps the type and settings the pages set until setLoaded(false).
     */
    @Override
    public void loadFromStream(InputStream in) throws IOException
    {
        if (!isLoaded())
        {
            super.loadFromStream(in);
        }
    }

    @Override
    protected void readProperties(Properties p)
    {
        // An unknown or missing type name leaves currentDB null, which validation reports as no
        // database.
        currentDB = factory.getForName(p.getProperty("database.type"));
        if (currentDB != null && !currentDB.isEmbedded())
        {
            // Each missing key keeps the value already in the instance, such as the type's default
            // port.
            currentDB.setHost(p.getProperty("database.host", currentDB.getHost()));
            currentDB.setPort(p.getProperty("database.port", currentDB.getPort()));
            currentDB.setDatabase(p.getProperty("database.name", currentDB.getDatabase()));
            currentDB.setUsername(p.getProperty("database.username", currentDB.getUsername()));
            currentDB.setPassword(p.getProperty("database.password", currentDB.getPassword()));
        }
    }

    @Override
    protected void writeProperties(Properties p)
    {
        // With no type chosen, no key is set.
        if (currentDB != null)
        {
            p.setProperty("database.type", currentDB.getDatabaseName());
            // The embedded type stores only its name; its location comes from the install folder.
            if (!currentDB.isEmbedded())
            {
                p.setProperty("database.host", currentDB.getHost());
                p.setProperty("database.port", currentDB.getPort());
                p.setProperty("database.name", currentDB.getDatabase());
                p.setProperty("database.username", currentDB.getUsername());
                p.setProperty("database.password", currentDB.getPassword());
            }
        }
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        if (currentDB == null)
        {
            List<ValidationElement> errors = new ArrayList<ValidationElement>();
            errors.add(ValidationElement.error("No database is set."));
            return errors;
        }
        return currentDB.validateConfiguration(ce);
    }

    /**
     * The database stored in the install folder, or null when none is set.
     */
    public static DB_Generic getConfiguredDB() throws IOException
    {
        // A fresh element is built on each call, so it reflects the stored settings rather than
        // unsaved page state.
        Config_Database cd = new Config_Database();
        cd.loadFromStream(null);
        return cd.getCurrentDB();
    }

    public DBFactory getDBFactory()
    {
        return factory;
    }

    public DB_Generic getCurrentDB()
    {
        return currentDB;
    }

    public void setCurrentDB(DB_Generic db)
    {
        currentDB = db;
    }
}
