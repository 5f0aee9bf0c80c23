/*
 * Keeps one server setting, the flag that asks for the plug-ins to be reinstalled. Start, stop,
 * install and uninstall go to a service manager made anew for each call. The status text comes
 * from the General page's footer logic.
 */
package ch.dunes.vso.configuration.web.commons.server;

import ch.dunes.vso.configuration.web.actions.general.GeneralAction;
import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import java.util.Properties;

/**
 * The start-up options: starts, stops, installs and removes the server service and tells its
 * status.
 */
public class Config_Server extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/server.properties";
    }

    /**
     * The server setting, read at its start, that makes it reinstall its plug-ins.
     */
    public static final String REINSTALL_PLUGINS = "plugins.reinstall";

    /**
     * Read from and written to properties under REINSTALL_PLUGINS.
     */
    private boolean reinstallPlugins;

    @Override
    protected void readProperties(Properties p)
    {
        // A missing key, or any text other than true in any letter case, reads as false.
        reinstallPlugins = Boolean.parseBoolean(p.getProperty(REINSTALL_PLUGINS));
    }

    @Override
    protected void writeProperties(Properties p)
    {
        // Always written, so false is stored explicitly once the flag is cleared.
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
     * The status as localized text, as the General page's footer shows it.
     */
    public String refreshStatus()
    {
        GeneralAction general = new GeneralAction();
        // getServerStatus is read only after footer() has run.
        general.footer();
        return general.getServerStatus();
    }
}
