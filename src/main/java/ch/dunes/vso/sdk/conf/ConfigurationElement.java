/*
 * Describes one plug-in: its name, version, module and settings. read scans a plug-in archive for
 * the descriptor entry and builds the element from it. The settings list is mutable and shared
 * with callers, who fill or edit it.
 */
package ch.dunes.vso.sdk.conf;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A plug-in as its archive describes itself in the entry plugin.properties: name, version and
 * the configuration element it may declare, that is its configuration module (module=..., served
 * under /_modules/&lt;module&gt;/) and its settings (setting.&lt;key&gt;=&lt;default value&gt;).
 */
public class ConfigurationElement implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String DESCRIPTOR = "plugin.properties";

    private final String name;

    private final String version;

    private final String module;

    /**
     * Returned as is by getSettings, so callers add to it and edit it directly.
     */
    private final List<Setting> settings = new ArrayList<Setting>();

    public ConfigurationElement(String name, String version, String module)
    {
        this.name = name;
        this.version = version;
        this.module = module;
    }

    /**
     * Reads the description from a plug-in archive; null when it holds none.
     */
    public static ConfigurationElement read(InputStream dar) throws IOException
    {
        ZipInputStream zip = new ZipInputStream(dar);
        // Entries are read in archive order until the descriptor is found; the stream is not
        // closed here, because the caller owns it.
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
        {
            // Only an entry with exactly this name at the archive root counts.
            if (DESCRIPTOR.equals(e.getName()))
            {
                Properties p = new Properties();
                // load reads only to the end of the current entry, because the zip stream ends
                // there.
                p.load(zip);
                // Missing keys give a null name, version or module.
                ConfigurationElement ce = new ConfigurationElement(p.getProperty("name"), p.getProperty("version"),
                        p.getProperty("module"));
                // A sorted copy of the keys makes the settings come out in key order whatever the
                // order in the file.
                for (String key : new TreeSet<String>(p.stringPropertyNames()))
                {
                    if (key.startsWith("setting."))
                    {
                        // Drops the 8-character prefix: setting.host=localhost gives key host with
                        // default localhost.
                        ce.settings.add(new Setting(key.substring(8), p.getProperty(key)));
                    }
                }
                return ce;
            }
        }
        return null;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public String getModule()
    {
        return module;
    }

    public List<Setting> getSettings()
    {
        return settings;
    }

    /**
     * One setting of a plug-in and its value.
     */
    public static class Setting implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String key;

        private String value;

        public Setting(String key, String value)
        {
            this.key = key;
            this.value = value;
        }

        public String getKey()
        {
            return key;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
    }
}
