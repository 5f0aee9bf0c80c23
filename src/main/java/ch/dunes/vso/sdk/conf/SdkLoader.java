/*
 * Finds the plug-ins in the plugins folder of the install folder and reads each one's description.
 * The result is cached after the first getAllConfigurationElements call; loadConfigurationElements
 * reads the folder again and replaces it.
 */
package ch.dunes.vso.sdk.conf;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the installed plug-ins, the .dar files of the install folder's plugins folder, and the
 * configuration elements they declare.
 */
public class SdkLoader implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static Logger log = LoggerFactory.getLogger(SdkLoader.class);

    private List<ConfigurationElement> elements;

    public static File getPluginsFolder()
    {
        return VSOPathConstants.getInstallFile("plugins");
    }

    /**
     * The installed plug-ins, read on first use.
     */
    public List<ConfigurationElement> getAllConfigurationElements() throws IOException
    {
        if (elements == null)
        {
            loadConfigurationElements();
        }
        return elements;
    }

    public void loadConfigurationElements() throws IOException
    {
        List<ConfigurationElement> loaded = new ArrayList<ConfigurationElement>();
        // listFiles gives null when the folder is missing or unreadable, which leaves an empty
        // list.
        File[] files = getPluginsFolder().listFiles();
        if (files != null)
        {
            // Sorted by path so the plug-ins come in the same order every time.
            Arrays.sort(files);
            for (File f : files)
            {
                // The suffix test is case-sensitive; files with other names are skipped.
                if (f.getName().endsWith(".dar"))
                {
                    InputStream in = new FileInputStream(f);
                    try
                    {
                        ConfigurationElement ce = ConfigurationElement.read(in);
                        if (ce == null)
                        {
                            log.warn(f + " has no " + ConfigurationElement.DESCRIPTOR);
                        } else
                        {
                            loaded.add(ce);
                        }
                    } finally
                    {
                        // Closed here, because read leaves the stream open.
                        in.close();
                    }
                }
            }
        }
        // Assigned only at the end, so an archive that fails to read throws and leaves the
        // previous list in place.
        elements = loaded;
    }
}
