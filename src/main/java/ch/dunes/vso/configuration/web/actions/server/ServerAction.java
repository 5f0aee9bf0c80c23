/*
 * Drives the server page of the configuration web app. prepare loads the "server" configuration
 * entry, clears the error message list and builds a fresh Config_Server model. Each action method
 * then asks that model to start, stop, restart, install or uninstall the server, and reports the
 * outcome as a notice or error message plus a status text. execute diverts to the depends page
 * when the entry's dependency check fails and otherwise refreshes the status. Stop and restart
 * poll ConfigurationUtils.getServiceStatus once a second, at most twenty times. webServerRestart
 * and isUpAgain are paired through a session marker.
 */
package ch.dunes.vso.configuration.web.actions.server;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.server.Config_Server;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import com.opensymphony.xwork2.ModelDriven;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAction extends BaseAction implements ModelDriven<Config_Server>
{
    private static final long serialVersionUID = 5L;
    private static Logger log = LoggerFactory.getLogger(ServerAction.class);
    
    /**
     * Model handed to the framework by getModel; prepare replaces it with a new instance, so no
     * state carries over from an earlier request.
     */
    private Config_Server cs = null;
    private List<ValidationElement> validationErrors = null;
    private String serverStatus;
    private String mode;
    
    /**
     * Collects the localized text of caught exceptions and is passed to getText as the argument
     * list of the failure message; prepare must create it before any action method adds to it.
     */
    private List<String> systemErrorMessageList;
    
    private ConfigurationEntry serverConfigurationEntry;
    private List<ConfigurationEntry> dependencyErrors;
    
    private String actionName = "ServerAction";
    
    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        
        VSOConfiguration vc = getConfig();
        // Kept so that execute can check this entry's dependencies before showing the page.
        serverConfigurationEntry = vc.getConfigurationEntry("server");
        
        systemErrorMessageList = new ArrayList<String>();
        setHasTabs(false);
        setTemplatePath("server.jsp");
        cs = new Config_Server();
    }
    
    public String startServer()
    {
        log.info("Starting server");
        String result = "success";
        // Start time in milliseconds, turned into the elapsed duration that is logged after the
        // attempt.
        long time = System.currentTimeMillis();

        try
        {
            cs.startServerRemotely();
            addMessage(Message.NOTICE, getText("server.start.message.success"));
        }
        catch (Exception e)
        {
            log.error("Server failed to start: " + e.getMessage());
            systemErrorMessageList.add(e.getLocalizedMessage());
            addMessage(Message.ERROR, getText("server.start.message.fail",systemErrorMessageList));
            result = "error";
        }
        finally
        {
            // Runs on failure too, so the page shows the starting status even when the remote
            // start threw.
            setServerStatus(getText("server.status.starting"));
        }
        
        time = System.currentTimeMillis() - time;
        log.info("Server start duration: " + time + " ms");
                
        return result;
    }

    public String stopServer()
    {
        log.info("Stopping server");
        String result = "success";

        try
        {
            cs.stopServerRemotely();
            addMessage(Message.NOTICE, getText("server.stop.message.success"));
        }
        catch (Exception e)
        {
            log.error("Server failed to stop: " + e.getMessage());
            systemErrorMessageList.add(e.getLocalizedMessage());
            addMessage(Message.ERROR, getText("server.stop.message.fail",systemErrorMessageList));
            // Returning here skips the status polling below, although the finally still sets the
            // stopping status first.
            return "error";
        }
        finally
        {
            setServerStatus(getText("server.status.stopping"));
        }

        // The loop waits while the status is 4, the value TroubleShootingAction pairs with its
        // server-running messages; after twenty one-second sleeps it gives up and still returns
        // success whatever the status.
        int status = ConfigurationUtils.getServiceStatus();
        
        // Poll once per second, at most 20 times, while the service still reports status 4
        for (int count = 0; status == 4 && count < 20; 
             count++,status = ConfigurationUtils.getServiceStatus())
        {
            
            try
            {
                // An interrupt is swallowed, so the loop simply moves on to the next status check.
                Thread.sleep(1000);
            }
            catch (InterruptedException e){}
        }
                 
        return result;
    }
    
    public String restartServer()
    {
        log.info("Restarting server");
        String result = "success";
        
        try
        {
            cs.stopServerRemotely();
            // Unlike stopServer, this waits while the status is above 1, not only while it is 4.
            // For example, a first reading of 4 followed by a reading of 1 gives one sleep, and
            // then the start proceeds.
            int status = ConfigurationUtils.getServiceStatus();
            log.debug("Restart Server - Stopping server - server status is: " + status);
            
            int count = 0;
            while (status > 1 && count < 20)
            {
                try
                {    
                    Thread.sleep(1000);
                }
                catch (InterruptedException e){}
                
                count++;
                status = ConfigurationUtils.getServiceStatus();
                log.debug("Restart Server - Getting the server status after server stop (during restart action). This is the number of times it has been checked : " + count);
                // A twentieth check that still finds the server running throws before the start is
                // reached, so the catch reports the restart as failed.
                if (count == 20 && status > 1)
                {
                    throw new Exception(getText("server.restart.stop.fail"));
                }
            }
            

            // Reached only once a status check returns 1 or less within the twenty tries.
            cs.startServerRemotely();
            addMessage(Message.NOTICE, getText("server.restart.message.success"));
        }
        catch (Exception e)
        {
            log.error("Server failed to restart: " + e.getMessage());
            systemErrorMessageList.add(e.getLocalizedMessage());
            addMessage(Message.ERROR, getText("server.restart.message.fail",systemErrorMessageList));
            result = "error";
        }
        finally
        {
            // As in startServer, the status text reads starting even when the stop or the start
            // failed.
            setServerStatus(getText("server.status.starting"));
        }
        
        return result;
    }
    
    public String installService()
    {
        log.info("Install server as service");
        String result = "success";

        try
        {
            cs.installAsService();
            addMessage(Message.NOTICE, getText("server.install.as.service.message.success"));
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            systemErrorMessageList.add(e.getLocalizedMessage());
            addMessage(Message.ERROR, getText("server.install.as.service.message.fail",systemErrorMessageList));
            result = "error";
        }
        finally
        {
            // Takes the status from the model rather than from a fixed message key, so the page
            // shows whatever the model reports after the install attempt.
            setServerStatus(cs.refreshStatus());
        }
        
        return result;
    }

    public String uninstallService()
    {
        log.info("Uninstall server as service");
        String result = "success";

        try
        {
            cs.uninstallAsService();
            addMessage(Message.NOTICE, getText("server.uninstall.as.service.message.success"));
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            systemErrorMessageList.add(e.getLocalizedMessage());
            addMessage(Message.ERROR, getText("server.uninstall.as.service.message.fail",systemErrorMessageList));
            result = "error";
        }
        finally
        {
            // As with install, the status comes from the model whether or not the uninstall
            // succeeded.
            setServerStatus(cs.refreshStatus());
        }
        
        return result;
    }

    /**
     * Only refreshes the status text and always returns success; execute also ends here when no
     * dependency fails.
     */
    public String refreshServer()
    {
        setServerStatus(cs.refreshStatus());
        return "success";
    }

    public String webServerRestart()
    {
    	log.info("Restart web server");
    	Map<String, String> sessionAtts = getSession();
    	// Marks the current session before the restart; isUpAgain reads this marker back later.
    	sessionAtts.put("SESSION_CHECK", "session_check");
    	// Writes the map back so that the marker is stored on the action's session.
    	setSession(sessionAtts);
    	String result = "success";
    	try {
    		ServiceManagerFactory.createServiceManager().restartWebserver();
    	} catch (Exception e) {
    		log.error("Failed to restart web server: " + e.getMessage());
            // The exception text is passed straight to getText here, and systemErrorMessageList is
            // not used.
            addMessage(Message.ERROR, getText("ts.web.server.restart.fail",e.getLocalizedMessage()));
    		result = "error";
    	}
    	return result;
    }
    
    /**
     * Throws while the marker is still present, so the caller gets an exception until a session
     * without the marker answers. A null session map or a missing marker returns success.
     */
    public String isUpAgain() throws Exception
    {
    	log.info("In Check action");
    	Map<String, String> sessionAtts = getSession();
    	String sessionCheck = null;
    	if (sessionAtts != null){
    		 sessionCheck = sessionAtts.get("SESSION_CHECK");
    	}
    	// The marker set before the restart survives only while the old session is still alive
    	if (sessionCheck != null)
			throw new Exception("The web server is not down yet");
		else 
			return "success";
    }
    
    
    @Override
    public String execute()
    {
        // A non-empty result switches the template to depends.jsp and returns the "depends" result
        // instead of the normal page.
        dependencyErrors = checkDependencies( serverConfigurationEntry);
        
        if(dependencyErrors.size() > 0)
        {
            setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
        
        return refreshServer();
    }
 
    public Config_Server getModel()
    {
        return this.cs;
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
     * The field starts null and is set only through setValidationErrors, which must therefore be
     * called before this.
     */
    public int getValidationErrorsSize()
    {
        return validationErrors.size();
    }
    
    public String getServerStatus()
    {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus)
    {
        this.serverStatus = serverStatus;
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

    /**
     * Takes a Vector, whereas execute replaces the field with whatever checkDependencies returns.
     */
    public void setDependencyErrors(Vector<ConfigurationEntry> dependencyErrors)
    {
        this.dependencyErrors = dependencyErrors;
    }

    public String getActionName()
    {
        return actionName;
    }
}
