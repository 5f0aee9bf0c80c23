/*
 * Validates and stores the database settings submitted for the current database. prepare caches
 * the Config_Database element of the database entry and calls loadFromStream(null) on it every
 * time. Request values then bind to the current DB_Generic that getModel returns. execute rejects
 * '&' or '<' in the user name, password or connection URL, then saves the element. It then
 * validates the saved configuration, choosing a warning or error message when problems remain.
 */
package ch.dunes.vso.configuration.web.actions.database;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSaveAction extends BaseAction implements
        ModelDriven<DB_Generic>
{
    private static Logger log = LoggerFactory
            .getLogger(DatabaseSaveAction.class);
    private static final long serialVersionUID = 1L;
    private Config_Database cd = null;
    private List<ValidationElement> validationErrors = null;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        VSOConfiguration vc = getConfig();

        ConfigurationEntry ce = vc.getConfigurationEntry("database");
        cd = (Config_Database) ce.getConfigElement();
        cd.loadFromStream( null );
        setHasTabs(false);
    }

    @Override
    public String execute() throws Exception
    {
        log.debug("Executing DatabaseSaveAction");

        log.debug("username: " + cd.getCurrentDB().getUsername());
        // reject '&' and '<' in user name, password and connection URL
        if (cd.getCurrentDB().getUsername() != null
                && (cd.getCurrentDB().getUsername().contains("&") || cd
                        .getCurrentDB().getUsername().contains("<"))
                || cd.getCurrentDB().getPassword() != null
                && (cd.getCurrentDB().getPassword().contains("&") || cd
                        .getCurrentDB().getPassword().contains("<"))
                || cd.getCurrentDB().getConnectionUrl() != null
                && (cd.getCurrentDB().getConnectionUrl().contains("&") || cd
                        .getCurrentDB().getConnectionUrl().contains("<")))
        {
            addMessage(Message.ERROR, getText("database.input.text.error"));
            return ERROR;
        }

        // Saving comes before validation, so a configuration that then fails validation has
        // already been written.
        cd.saveToStream(null);
        
        validationErrors = cd.getCurrentDB().validateConfiguration( getDatabaseConfig() );
        // An empty list means success. Otherwise the message prefers install-needed over
        // update-needed, falling back to a plain save failure, and the result is ERROR in all
        // three cases.
        if( validationErrors.size() > 0 )
        {
            if(cd.getCurrentDB().getInstallNeeded())
                addMessage(Message.WARNING, getText("database.save.need.install"));            
            else if(cd.getCurrentDB().getUpdateNeeded())
                addMessage(Message.WARNING, getText("database.save.need.update"));            
            else
                addMessage(Message.ERROR, getText("database.save.failure"));
            return ERROR;                        
        }
        else
        {
            addMessage(Message.NOTICE, getText("database.save.success"));
            return SUCCESS;
        }
    }

    @Override
    public DB_Generic getModel()
    {
        if (cd == null)
            return null;
        else
            return cd.getCurrentDB();
    }
}
