package ch.dunes.vso.configuration.web.commons.troubleshooting;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;


public class Config_TroubleShooting extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/troubleshooting.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    public boolean remoteAction(String action) throws Exception { return false; }
    public String remoteCleanServer() throws Exception { return "not available yet"; }
    public String remoteForceReinstallPluginLibrary() throws Exception { return "not available yet"; }
}
