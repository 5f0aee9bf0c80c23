package ch.dunes.vso.configuration.web.commons.server;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;


public class Config_Server extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/server.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    public void startServerRemotely() throws Exception { throw new UnsupportedOperationException("not available yet"); }
    public void stopServerRemotely() throws Exception { throw new UnsupportedOperationException("not available yet"); }
    public void installAsService() throws Exception { throw new UnsupportedOperationException("not available yet"); }
    public void uninstallAsService() throws Exception { throw new UnsupportedOperationException("not available yet"); }
    public String refreshStatus() { return "UNKNOWN"; }
}
