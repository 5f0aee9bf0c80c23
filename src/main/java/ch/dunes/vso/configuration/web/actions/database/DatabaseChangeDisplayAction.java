/*
 * Shows the database selection form. prepare caches the database entry and its Config_Database
 * element, and sets the page template, the title key and no tabs. input fills the form fields from
 * the element's current database, while execute returns SUCCESS without touching any field.
 * getModel returns the current DB_Generic, or null if prepare has not run.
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

public class DatabaseChangeDisplayAction extends BaseAction implements
        ModelDriven<DB_Generic>
{
    private static Logger log = LoggerFactory
            .getLogger(DatabaseChangeDisplayAction.class);
    private static final long serialVersionUID = 1L;
    private String[] dbTypes;
    private String currentDB = null;
    private Config_Database cd = null;
    private String dbMessage;
    private List<ValidationElement> validationErrors = null;
    ConfigurationEntry ce = null;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();

        ce = getDatabaseConfig();
        cd = (Config_Database) ce.getConfigElement();

        // Set in prepare, so the template path and title key are in place whichever of input or
        // execute runs afterwards.
        setTemplatePath("database.jsp");
        setTitleKey("database.database.title");
        setHasTabs(false);

    }

    @Override
    public String execute() throws Exception
    {
        return SUCCESS;
    }

    @Override
    public String input()
    {
        // Requires a current database on the element: getCurrentDB() is dereferenced with no null
        // check, unlike DatabaseAction.execute, which routes to the not-set page.
        setDbTypes(cd.getDBFactory().getAvailableDatabases());
        // add information
        setDbMessage(getText(cd.getCurrentDB().getInformationText()));

        // Stores the configured database's name in currentDB so the form reports the existing
        // choice.
        currentDB = cd.getCurrentDB().getDatabaseName();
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

    public int getValidationErrorsSize()
    {
        return validationErrors.size();
    }
}
