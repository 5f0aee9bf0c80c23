/*
 * Holds the settings of the installed plug-ins for the configuration pages. readProperties keeps
 * the stored values, and setupPlugins must run after it to build the list that is shown, taking
 * each value from the store or else from the plug-in's default. The pages change values in that
 * list, validateConfiguration rejects empty ones, and writeProperties writes every setting back
 * under its plug-in's name.
 */
package ch.dunes.vso.configuration.web.commons.plugin;

import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.sdk.conf.ConfigurationElement;
import ch.dunes.vso.sdk.conf.ConfigurationElement.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The installed plug-ins with the values of their settings, kept as
 * &lt;plug-in&gt;.&lt;setting&gt;=&lt;value&gt; in conf/plugins.properties.
 */
public class Config_Plugin extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    /**
     * Empty until properties are read, so setupPlugins called earlier shows only defaults.
     */
    private Properties stored = new Properties();

    private List<ConfigurationElement> plugins = new ArrayList<ConfigurationElement>();

    @Override
    protected String getFileName()
    {
        return "conf/plugins.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        stored = p;
    }

    @Override
    protected void writeProperties(Properties p)
    {
        for (ConfigurationElement plugin : plugins)
        {
            for (Setting s : plugin.getSettings())
            {
                // For example, setting "host" of plug-in "mail" is written as mail.host.
                p.setProperty(plugin.getName() + "." + s.getKey(), s.getValue());
            }
        }
    }

    /**
     * Lists the given plug-ins, each setting with its stored value or else its default.
     */
    public void setupPlugins(List<ConfigurationElement> elements)
    {
        List<ConfigurationElement> list = new ArrayList<ConfigurationElement>();
        for (ConfigurationElement e : elements)
        {
            // New elements are built so that values edited on the pages never change the elements
            // passed in.
            ConfigurationElement plugin = new ConfigurationElement(e.getName(), e.getVersion(), e.getModule());
            for (Setting s : e.getSettings())
            {
                plugin.getSettings().add(new Setting(s.getKey(), stored.getProperty(e.getName() + "." + s.getKey(), s.getValue())));
            }
            list.add(plugin);
        }
        // Replaces the whole list, so plug-ins no longer passed in are no longer written by
        // writeProperties.
        plugins = list;
    }

    /**
     * Every setting needs a value.
     */
    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        for (ConfigurationElement plugin : plugins)
        {
            for (Setting s : plugin.getSettings())
            {
                // Blank text counts as no value.
                if (s.getValue() == null || s.getValue().trim().length() == 0)
                {
                    errors.add(ValidationElement.error(plugin.getName() + ": " + s.getKey() + " has no value."));
                }
            }
        }
        return errors;
    }

    public List<ConfigurationElement> getPlugins()
    {
        // Returns the list itself, not a copy, so its settings can be edited in place.
        return plugins;
    }
}
