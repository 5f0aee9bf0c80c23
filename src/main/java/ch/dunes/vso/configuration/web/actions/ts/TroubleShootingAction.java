/*
 * Runs the troubleshooting page. prepare reads the "troubleshooting" configuration entry, uses its
 * config element as the model and validates it on every request. execute checks the entry's
 * dependencies and then, chosen by the mode parameter, runs one remote maintenance operation on
 * the model. The operations are cancelling pending workflows, removing executions, suspending
 * tasks, cleaning temporary files and forcing plugin reinstallation. The outcome becomes a notice
 * or an error message. The service status is read once before the operation; a value of 4 changes
 * the reported outcome and blocks cleaning entirely.
 */
package ch.dunes.vso.configuration.web.actions.ts;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.troubleshooting.Config_TroubleShooting;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TroubleShootingAction extends BaseAction implements ModelDriven<Config_TroubleShooting>
{
    private static Logger log = LoggerFactory.getLogger(TroubleShootingAction.class);
    /**
     * Expected mode values; the first three are also passed to remoteAction as the operation name.
     */
    private static final String CANCEL_PENDING = "cancel";
    private static final String REMOVE_EXECUTIONS = "remove";
    private static final String SUSPEND_TASKS = "suspend";
    private static final String CLEAN_DIRS = "clean";
    private static final String REINSTALL_PLUGINS = "reinstall";
    
    private Config_TroubleShooting ct = null;
    private List<ValidationElement> validationErrors = null;
    
    private String mode;
    
    private ConfigurationEntry ce;
    private List<ConfigurationEntry> dependencyErrors;
    
    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        
        VSOConfiguration vc = getConfig();
        setHasTabs(false);
        ce = vc.getConfigurationEntry("troubleshooting");
        // The model is the element returned by the entry itself, not a new object as in
        // ServerAction, so the cast requires that the entry holds a Config_TroubleShooting.
        ct = (Config_TroubleShooting)ce.getConfigElement();
        // Validation runs in prepare, before execute, so the results are available even when
        // execute returns early.
        validationErrors = ct.validateConfiguration(ce);
    }
    
    @Override
    public String execute() throws Exception
    {
        log.debug("Executing TroubleShootingAction");
        
        dependencyErrors = checkDependencies(ce);
        
        if(dependencyErrors.size() > 0)
        {
            setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
                
        boolean success;
        // Read before any operation runs, so the messages below reflect the state from before the
        // action.
        int status = ConfigurationUtils.getServiceStatus();
        
        // A null or unrecognised mode matches no branch and returns SUCCESS with no message.
        if (mode != null && mode.equals(CANCEL_PENDING))
        {
            log.info("Cancelling pending workflows");
                        
            success = ct.remoteAction(CANCEL_PENDING);
            
            if(!success)
            {
                addMessage(Message.ERROR,getText("ts.pending.workflows.cancel.fail"));
            }
            else if(status == 4)
            {
                addMessage(Message.ERROR,getText("ts.pending.workflows.cancelled.server.running"));
            }
            else
            {
                addMessage(Message.NOTICE,getText("ts.pending.workflows.cancelled"));
            }
        }
        else if (mode != null && mode.equals(REMOVE_EXECUTIONS))
        {
            log.info("Removing workflow executions");
            
            // Removing executions does not look at the status at all.
            success = ct.remoteAction(REMOVE_EXECUTIONS);
            
            if(!success)
            {
                addMessage(Message.ERROR,getText("ts.remove.workflow.executions.fail"));
            }
            else
            {
                addMessage(Message.NOTICE,getText("ts.remove.workflow.executions"));
            }
        }
        else if (mode != null && mode.equals(SUSPEND_TASKS))
        {
            log.info("Suspend tasks");
            
            success = ct.remoteAction(SUSPEND_TASKS);
            
            if(!success)
            {
                addMessage(Message.ERROR,getText("ts.suspend.task.fail"));
            }
            else if(status == 4)
            {
                addMessage(Message.ERROR,getText("ts.suspend.task.server.running"));
            }
            else
            {
                addMessage(Message.NOTICE,getText("ts.suspend.task"));
            }
        }
        else if (mode != null && mode.equals(CLEAN_DIRS))
        {
            log.info("Cleaning all server temporary files");
            
            // Cleaning is refused outright when the status is 4; nothing remote is called and the
            // result string is still success.
            if(status == 4)
            {
                addMessage(Message.ERROR,getText("ts.clean.temp.files.server.running"));
                return "success";
            }
        	
            // Null means success; any other text is appended to the localized failure message.
            String failureText = ct.remoteCleanServer();
            
            if(failureText != null)
            {
                addMessage(Message.ERROR,getText("ts.clean.temp.files.fail") + failureText);
            }
            else
            {
                addMessage(Message.NOTICE,getText("ts.clean.temp.files"));
            }
        }
        else if (mode != null && mode.equals(REINSTALL_PLUGINS))
        {
        	log.info("Forcing plugin reistallation on server start");
        	
        	// Follows the same null-means-success convention as cleaning, but has no status check.
        	String failureText = ct.remoteForceReinstallPluginLibrary();
        	
            if(failureText != null)
            {
                addMessage(Message.ERROR,getText("ts.force.plugin.reinstallation.fail") + failureText);
            }
            else
            {
                addMessage(Message.NOTICE,getText("ts.force.plugin.reinstallation"));
            }        	
        }
                        
        // Every path past the dependency check returns SUCCESS, so failures show up only as
        // messages.
        return SUCCESS;
    }
    
    public Config_TroubleShooting getModel()
    {
        return this.ct;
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
        // Relies on prepare having filled validationErrors from validateConfiguration.
        return validationErrors.size();
    }
    
    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }
    
    public List<ConfigurationEntry> getDependencyErrors()
    {
        return dependencyErrors;
    }

    public void setDependencyErrors(Vector<ConfigurationEntry> dependencyErrors)
    {
        this.dependencyErrors = dependencyErrors;
    }   
}
