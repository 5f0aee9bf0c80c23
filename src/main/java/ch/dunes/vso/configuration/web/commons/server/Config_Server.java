package ch.dunes.vso.configuration.web.commons.server;

import ch.dunes.util.Localizator;
import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import java.util.Properties;

/**
 * The start-up options: starts, stops, installs and removes the server service and tells its
 * status.
 */
public class Config_Server extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private static final String[] STATUS_KEYS = { "UNKNOWN", "STOPPED", "STARTING", "STOPPING", "RUNNING" };

    private static final Localizator LOCAL = new Localizator(VSOConfiguration.class.getClassLoader(),
            "ch/dunes/vso/configuration/web/commons/resources/Configuration");

    @Override
    protected String getFileName()
    {
        return "conf/server.properties";
    }

    /**
     * The server setting, read at its start, that makes it reinstall its plug-ins.
     */
    public static final String REINSTALL_PLUGINS = "plugins.reinstall";

    private boolean reinstallPlugins;

    @Override
    protected void readProperties(Properties p)
    {
        reinstallPlugins = Boolean.parseBoolean(p.getProperty(REINSTALL_PLUGINS));
    }

    @Override
    protected void writeProperties(Properties p)
    {
        p.setProperty(REINSTALL_PLUGINS, String.valueOf(reinstallPlugins));
    }

    public void setReinstallPlugins(boolean reinstallPlugins)
    {
        this.reinstallPlugins = reinstallPlugins;
    }

    public void startServerRemotely() throws Exception
    {
        ServiceManagerFactory.createServiceManager().start();
    }

    public void stopServerRemotely() throws Exception
    {
        ServiceManagerFactory.createServiceManager().stop();
    }

    public void installAsService() throws Exception
    {
        ServiceManagerFactory.createServiceManager().install();
    }

    public void uninstallAsService() throws Exception
    {
        ServiceManagerFactory.createServiceManager().uninstall();
    }

    /**
     * The status as localized text.
     */
    public String refreshStatus()
    {
        int status = ConfigurationUtils.getServiceStatus();
        return LOCAL.getResourceString(STATUS_KEYS[status >= 1 && status <= 4 ? status : 0]);
    }
}
