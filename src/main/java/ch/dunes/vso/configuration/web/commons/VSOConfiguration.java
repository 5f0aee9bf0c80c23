package ch.dunes.vso.configuration.web.commons;

import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_SSO;
import ch.dunes.vso.configuration.web.commons.availability.Config_Availability;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.general.Config_General;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;
import ch.dunes.vso.configuration.web.commons.log.Config_Log;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;
import ch.dunes.vso.configuration.web.commons.server.Config_Server;
import ch.dunes.vso.configuration.web.commons.troubleshooting.Config_TroubleShooting;
import ch.dunes.vso.sdk.conf.SdkLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole configuration of one user session: one entry per tab, in the order the menu shows
 * them.
 */
public class VSOConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<String, ConfigurationEntry> entries = new LinkedHashMap<String, ConfigurationEntry>();

    private final SdkLoader sdkLoader = new SdkLoader();

    public VSOConfiguration()
    {
        add("general", Config_General.class);
        add("network", Config_Network.class);
        String mode;
        try
        {
            mode = BaseConfig_Authentication.getDefaultAuthenticationMode();
        } catch (IOException e)
        {
            mode = null;
        }
        add("authentication", "sso".equals(mode) ? Config_SSO.class : Config_Authentication.class);
        add("database", Config_Database.class);
        add("certificate", Config_KeyStore.class, "database");
        add("log", Config_Log.class);
        add("plugins", Config_Plugin.class, "database");
        add("server", Config_Server.class, "network", "authentication", "database", "certificate");
        add("troubleshooting", Config_TroubleShooting.class, "database");
        add("availability", Config_Availability.class, "database");
    }

    private void add(String name, Class<?> elementClass, String... dependencies)
    {
        entries.put(name, new ConfigurationEntry(name, elementClass.getName(), dependencies));
    }

    public ConfigurationEntry getConfigurationEntry(String name)
    {
        return entries.get(name);
    }

    public List<ConfigurationEntry> getConfigurationEntries()
    {
        return new ArrayList<ConfigurationEntry>(entries.values());
    }

    public SdkLoader getSdkLoader()
    {
        return sdkLoader;
    }

    public OutputStream exportConfiguration(String password) throws Exception
    {
        throw new UnsupportedOperationException("Export is not available yet");
    }

    public void importGeneralConfiguration(InputStream in, String password, Boolean importIdentity) throws Exception
    {
        throw new UnsupportedOperationException("Import is not available yet");
    }

    public void importConfiguration(InputStream in, String password, Boolean importIdentity) throws Exception
    {
        throw new UnsupportedOperationException("Import is not available yet");
    }

    /**
     * Gives the plug-ins entry the plug-ins the SDK loader holds.
     */
    public void initPluginsConfiguration() throws IOException
    {
        ((Config_Plugin) getConfigurationEntry("plugins").getConfigElement()).setupPlugins(sdkLoader.getAllConfigurationElements());
    }
}
