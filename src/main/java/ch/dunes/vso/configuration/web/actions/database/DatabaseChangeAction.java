/*
 * Switches the configured database to the type named by the submitted currentDB value. prepare
 * caches the Config_Database element of the database entry. execute refreshes the list of
 * available names and sets the element's current database to the factory's instance for currentDB.
 * getModel likewise resolves currentDB through the factory, so the model follows the submitted
 * name rather than the previously selected database.
 */
package ch.dunes.vso.configuration.web.actions.database;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.opensymphony.xwork2.ModelDriven;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseChangeAction extends BaseAction implements
        ModelDriven<DB_Generic>
{
    private static Logger log = LoggerFactory
            .getLogger(DatabaseChangeAction.class);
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
        log.debug("Executing DatabaseChangeAction");
        setDbTypes(cd.getDBFactory().getAvailableDatabases());
        // currentDB comes from the request through setCurrentDB; whatever getForName returns for
        // that name becomes the element's current database.
        cd.setCurrentDB(cd.getDBFactory().getForName(currentDB));
        return "success";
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
