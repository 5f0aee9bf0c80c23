/*
 * Static helpers that keep no state; each call does its own lookup, either reading saved settings
 * or asking the service manager anew.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared constants and lookups of the configuration pages.
 */
public class ConfigurationUtils
{
    private static Logger log = LoggerFactory.getLogger(ConfigurationUtils.class);

    public static final String PLUGIN_SUFFIX = ".dar";

    public static final String APP_SUFFIX = ".vmoapp";

    /**
     * Status of the server service: 1 stopped, 2 starting, 3 stopping, 4 running, anything else
     * unknown.
     */
    public static int getServiceStatus()
    {
        try
        {
            return ServiceManagerFactory.createServiceManager().getStatus();
        } catch (Exception e)
        {
            log.debug("Cannot tell the server status: " + e.getMessage());
            // -1 matches none of the known codes, so a failure reads as unknown.
            return -1;
        }
    }

    /**
     * Base URL of the server's web views, without a trailing slash.
     */
    public static String getWebviewAddress() throws Exception
    {
        // A fresh element read from the file, so changes not yet saved in the session's network
        // tab do not show here.
        Config_Network network = new Config_Network();
        network.loadFromStream(null);
        // The DNS name is used when it is set; e.g. an empty DNS name and port 8280 give the
        // scheme, the IP address, a colon and 8280.
        return "http://" + StringUtils.defaultIfEmpty(network.getDNSName(), network.getAdresseIp()) + ":"
                + network.getHttpPort();
    }

    public static File getServerLogFile()
    {
        return VSOPathConstants.getInstallFile("log/server.log");
    }
}
