/*
 * Runs the remote update step of the configured database. prepare caches the Config_Database
 * element of the database entry. execute refuses the embedded database with a notice; otherwise it
 * calls remoteUpdateDb on the current DB_Generic and reports success. getModel resolves the
 * submitted currentDB name through the factory.
 */
package ch.dunes.vso.configuration.web.actions.database;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.opensymphony.xwork2.ModelDriven;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseUpdateAction extends BaseAction implements
        ModelDriven<DB_Generic>
{
    private static Logger log = LoggerFactory
            .getLogger(DatabaseUpdateAction.class);
    private static final long serialVersionUID = 1L;
    private String[] dbTypes;
    /**
     * Bound from the request; execute never reads it, and only getModel uses it to pick the model.
     */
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
        log.debug("Executing DatabaseUpdateAction");

        // Checked before dbTypes is filled, so on this path dbTypes stays null, unlike
        // DatabaseInstallAction, which fills it first.
        if(isEmbeddedDatabaseSelected())
        {
            addMessage(Message.NOTICE, getText("database.embedded.db.update"));
            return ERROR;
        }

        setDbTypes(cd.getDBFactory().getAvailableDatabases());

        // No exception is caught here: a failure propagates out of execute and the success message
        // is never added.
        cd.getCurrentDB().remoteUpdateDb();

        addMessage(Message.NOTICE, getText("database.update.success"));
        return SUCCESS;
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
