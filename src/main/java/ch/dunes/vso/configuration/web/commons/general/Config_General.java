/*
 * Holds the server name and the safe-mode flag; the readProperties and writeProperties overrides
 * map the keys server.name and server.safe-mode to these fields and back.
 */
package ch.dunes.vso.configuration.web.commons.general;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * The general and miscellaneous settings of the server, kept in conf/dunes.properties.
 */
public class Config_General extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private String serverName;

    private boolean safeMode;

    @Override
    protected String getFileName()
    {
        return "conf/dunes.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        // A missing key gives an empty name rather than null, so a read followed by a write keeps
        // the key present.
        serverName = p.getProperty("server.name", "");
        // Boolean.parseBoolean returns true only for "true" in any case, so a missing key or any
        // other text gives false.
        safeMode = Boolean.parseBoolean(p.getProperty("server.safe-mode", "false"));
    }

    @Override
    protected void writeProperties(Properties p)
    {
        // A null name is written as the empty string because Properties, being a Hashtable, throws
        // NullPointerException on a null value.
        p.setProperty("server.name", serverName == null ? "" : serverName);
        p.setProperty("server.safe-mode", String.valueOf(safeMode));
    }

    public void saveDunesProperties() throws IOException
    {
        saveToStream(null);
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public boolean isSafeMode()
    {
        return safeMode;
    }

    public void setSafeMode(boolean safeMode)
    {
        this.safeMode = safeMode;
    }
}
