/*
 * Runs repair actions picked by name. remoteAction finds the row of ACTIONS with that name and
 * runs its statement on the configured database, with the rest of the row as parameters.
 * remoteCleanServer deletes the temp and work folders, and remoteForceReinstallPluginLibrary loads
 * the server settings, sets the reinstall flag and saves them. Failures come back as false or as
 * error text rather than as exceptions.
 */
package ch.dunes.vso.configuration.web.commons.troubleshooting;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.server.Config_Server;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repairs of the server: changes the workflow runs and scheduled tasks in the configured database,
 * deletes the server's temporary and work folders, and marks the plug-ins for reinstallation at
 * the next server start in the server's settings.
 */
public class Config_TroubleShooting extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private static Logger log = LoggerFactory.getLogger(Config_TroubleShooting.class);

    /**
     * Each action's name, statement and parameters.
     */
    private static final String[][] ACTIONS = {
            { "cancel", "UPDATE server_workflow_run SET state = ? WHERE state IN (?, ?)", "cancelled", "running", "waiting" },
            { "remove", "DELETE FROM server_workflow_run" },
            { "suspend", "UPDATE server_task SET state = ? WHERE state = ?", "suspended", "active" } };

    @Override
    protected String getFileName()
    {
        return "conf/troubleshooting.properties";
    }

    /**
     * This class has no settings of its own, so nothing is read or written.
     */
    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    public boolean remoteAction(String action)
    {
        try
        {
            for (String[] a : ACTIONS)
            {
                if (a[0].equals(action))
                {
                    // copyOfRange gives the parameters after the statement, an empty array for
                    // remove; the cast passes them as the parameter array itself.
                    Config_Database.getConfiguredDB().execute(a[1], (Object[]) Arrays.copyOfRange(a, 2, a.length));
                    return true;
                }
            }
        } catch (Exception e)
        {
            log.error("Cannot " + action + ": " + e.getMessage(), e);
        }
        // An unknown name and a failed statement both give false.
        return false;
    }

    public String remoteCleanServer()
    {
        try
        {
            // If deleting temp fails, work is left as it is.
            FileUtils.deleteDirectory(VSOPathConstants.getInstallFile("temp"));
            FileUtils.deleteDirectory(VSOPathConstants.getInstallFile("work"));
            return null;
        } catch (IOException e)
        {
            return e.getMessage();
        }
    }

    public String remoteForceReinstallPluginLibrary()
    {
        try
        {
            Config_Server server = new Config_Server();
            server.loadFromStream(null);
            server.setReinstallPlugins(true);
            server.saveToStream(null);
            return null;
        } catch (IOException e)
        {
            return e.getMessage();
        }
    }
}
