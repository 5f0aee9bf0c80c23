/*
 * Displays the database configuration page. prepare looks up the database configuration entry and
 * caches its Config_Database element, reloading it when the request carries no currentDB. execute
 * then fills the view fields: available database names, the selected database's information text
 * and name, and its validation errors. When no database is selected, execute routes to a not-set
 * page instead. getModel exposes the element's current DB_Generic, so prepare has to run first or
 * the model is null.
 */
package ch.dunes.vso.configuration.web.actions.database;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseAction extends BaseAction implements
        ModelDriven<DB_Generic>
{
    private static Logger log = LoggerFactory
            .getLogger(DatabaseAction.class);
    private static final long serialVersionUID = 1L;
    private String[] dbTypes;
    private String currentDB = null;
    /**
     * Config element cast from the entry in prepare; every other method reads it, and getModel
     * returns null until it is set.
     */
    private Config_Database cd = null;
    private String dbMessage;
    private List<ValidationElement> validationErrors = null;
    /**
     * Kept so execute can hand the same entry to validateConfiguration.
     */
    ConfigurationEntry ce = null;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();

        ce = getDatabaseConfig();

        cd = (Config_Database) ce.getConfigElement();
        // Only a request without a currentDB value reloads the element; when currentDB was
        // supplied, the element's in-memory state is kept as it is.
        if (currentDB == null)
        {
            cd.setLoaded(false);
            cd.loadFromStream(null);            
        }
        setHasTabs(false);
    }

    @Override
    public String execute() throws Exception
    {
        log.debug("Executing DatabaseAction");
        setDbTypes(cd.getDBFactory().getAvailableDatabases());

        if (cd.getCurrentDB() != null)
        {
            // add information
            setDbMessage(getText(cd.getCurrentDB().getInformationText()));

            currentDB = cd.getCurrentDB().getDatabaseName();

            // get database validation errors
            if (cd.getCurrentDB() != null)
            {
                validationErrors = cd.getCurrentDB().validateConfiguration(ce);
            }
            return SUCCESS;
        }
        else
        {
            // No database chosen yet: the view switches to the not-set template and the result
            // name is notset rather than SUCCESS.
            setTemplatePath("database_not_set.jsp");
            return "notset";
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
            return cd.getCurrentDB();
    }

    public String getDbMessage()
    {
        return dbMessage;
    }

    public void setDbMessage(String dbMessage)
    {
        this.dbMessage = dbMessage;
    }

    public List<ValidationElement> getValidationErrors()
    {
        return validationErrors;
    }

    public void setValidationErrors(List<ValidationElement> validationErrors)
    {
        this.validationErrors = validationErrors;
    }
    
    /**
     * Precondition: execute must have found a current database, since validationErrors stays null
     * until then.
     */
    public int getValidationErrorsSize()
    {
        return validationErrors.size();
    }
}
