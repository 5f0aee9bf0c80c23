/*
 * Exposes the component registry URL, tenant and administrator group read from their properties
 * file. The values are only read, and a new instance loads them at construction.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * The component registry authentication settings, read from conf/component-registry.properties.
 */
public class Config_ComponentRegistry extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private String registryUrl;
    private String tenant;
    private String adminGroup;

    public Config_ComponentRegistry() throws IOException
    {
        loadFromStream(null);
    }

    @Override
    protected String getFileName()
    {
        return "conf/component-registry.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        // Each missing key falls back to an empty string, so after loading the getters return ""
        // rather than null.
        registryUrl = p.getProperty("registry.url", "");
        tenant = p.getProperty("registry.tenant", "");
        adminGroup = p.getProperty("registry.admin-group", "");
    }

    @Override
    protected void writeProperties(Properties p)
    {
        // Only shown: these settings are not changed here.
    }

    public String getRegistryUrl() { return registryUrl; }
    public String getTenant() { return tenant; }
    public String getAdminGroup() { return adminGroup; }
}
