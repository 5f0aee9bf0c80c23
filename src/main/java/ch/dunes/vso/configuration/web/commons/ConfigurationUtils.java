package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.VSOPathConstants;

import java.io.File;

/**
 * Shared constants and lookups of the configuration pages.
 */
public class ConfigurationUtils
{
    public static final String PLUGIN_SUFFIX = ".dar";

    public static final String APP_SUFFIX = ".vmoapp";

    /**
     * Status of the server service: 1 stopped, 2 starting, 3 stopping, 4 running, anything else
     * unknown.
     */
    public static int getServiceStatus()
    {
        return -1;
    }

    /**
     * Base URL of the server's web views, without a trailing slash.
     */
    public static String getWebviewAddress()
    {
        throw new UnsupportedOperationException("not available yet");
    }

    public static File getServerLogFile()
    {
        return VSOPathConstants.getInstallFile("log/server.log");
    }
}
