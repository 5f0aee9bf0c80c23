/*
 * Runs the remote install step of the configured database. prepare caches the Config_Database
 * element of the database entry. execute refuses the embedded database with a notice; otherwise it
 * asks the current DB_Generic to install remotely and maps the outcome to a message and SUCCESS or
 * ERROR. getModel resolves the submitted currentDB name through the factory.
 */
package ch.dunes.vso.configuration.web.actions.database;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;
import ch.dunes.vso.db.DatabaseException;

import com.opensymphony.xwork2.ModelDriven;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseInstallAction extends BaseAction implements
        ModelDriven<DB_Generic>
{
    private static Logger log = LoggerFactory
            .getLogger(DatabaseInstallAction.class);
    private static final long serialVersionUID = 1L;
    private String[] dbTypes;
    private String currentDB;
    private Config_Database cd = null;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        VSOConfiguration vc = getConfig();

        ConfigurationEntry ce = vc.getConfigurationEntry("database");
        cd = (Config_Database) ce.getConfigElement();
        setHasTabs(false);
    }

    @Override
    public String execute() throws Exception
    {
        log.debug("Executing DatabaseInstallAction");
        // Set before the embedded check, so the list of available names is filled on every result.
        setDbTypes(cd.getDBFactory().getAvailableDatabases());

        // The embedded database is rejected up front with a NOTICE-level message, yet the result
        // is ERROR.
        if(isEmbeddedDatabaseSelected())
        {
            addMessage(Message.NOTICE, getText("database.embedded.db.install"));
            return ERROR;
        }

        try
        {
            cd.getCurrentDB().remoteInstallDb();

            addMessage(Message.NOTICE, getText("database.install.success"));
            return SUCCESS;
        }
        catch (DatabaseException e)
        {
            addMessage(Message.ERROR, e.getLocalizedMessage());
            log.error(e.getLocalizedMessage(), e);
            return ERROR;
        }
    }

    public String[] getDbTypes()
    {
        return dbTypes;
    }

    public void setDbTypes(String[] dbTypes)
    {
        this.dbTypes = dbTypes;
    }

    public String getCurrentDB()
    {
        return currentDB;
    }

    public void setCurrentDB(String currentDB)
    {
        this.currentDB = currentDB;
    }

    @Override
    public DB_Generic getModel()
    {
        if (cd == null)
            return null;
        else
            return cd.getDBFactory().getForName(currentDB);
    }
}
