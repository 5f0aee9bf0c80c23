/*
 * Subclasses name their file and map their fields to and from Properties, and this base does the
 * stream handling around them. loadFromStream fills a Properties from the given stream or from the
 * file, hands it to readProperties and marks the element loaded. saveToStream starts from the keys
 * now in the file, lets writeProperties lay its own over them and stores the result. ensureLoaded
 * and the loaded flag let a session reuse one element without reading the file again.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the configuration elements: each keeps its settings in a properties file of the install
 * folder, read and written through loadFromStream and saveToStream, where a null stream means that
 * file.
 */
public abstract class BaseConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static Logger log = LoggerFactory.getLogger(BaseConfig.class);

    private boolean loaded;

    /**
     * The settings file, relative to the install folder, or null when the element keeps no
     * properties file.
     */
    protected abstract String getFileName();

    /**
     * Takes the values this element shows from the stored properties.
     */
    protected abstract void readProperties(Properties p);

    /**
     * Puts the values this element shows into the properties to store.
     */
    protected abstract void writeProperties(Properties p);

    public File getFile()
    {
        return getFileName() == null ? null : VSOPathConstants.getInstallFile(getFileName());
    }

    public void loadFromStream(InputStream in) throws IOException
    {
        Properties p = new Properties();
        // The caller keeps ownership of a stream it passes in, so the finally block closes only a
        // stream opened here on the file.
        InputStream is = in;
        try
        {
            if (is == null && getFile() != null && getFile().isFile())
            {
                is = new FileInputStream(getFile());
            }
            // When the file is missing the properties stay empty, and readProperties still runs
            // with that empty set.
            if (is != null)
            {
                p.load(is);
            }
        } finally
        {
            if (in == null)
            {
                IOUtils.closeQuietly(is);
            }
        }
        readProperties(p);
        // Set only after readProperties returns, so a failed read leaves the element unloaded and
        // ensureLoaded tries again.
        loaded = true;
    }

    public void saveToStream(OutputStream out) throws IOException
    {
        Properties p = new Properties();
        // Keys this element does not show are kept as they are in the file.
        if (getFile() != null && getFile().isFile())
        {
            InputStream is = new FileInputStream(getFile());
            try
            {
                p.load(is);
            } finally
            {
                is.close();
            }
        }
        // writeProperties runs last, so for a key present in both the element's value replaces the
        // file's.
        writeProperties(p);
        OutputStream os = out;
        try
        {
            if (os == null)
            {
                // The folders above the file are created first. The file is then rewritten whole,
                // and Properties.store keeps neither the old key order nor the old comments.
                getFile().getParentFile().mkdirs();
                os = new FileOutputStream(getFile());
            }
            p.store(os, null);
        } finally
        {
            if (out == null)
            {
                IOUtils.closeQuietly(os);
            }
        }
    }

    /**
     * Stores the settings in their file; false when that fails.
     */
    public boolean saveState()
    {
        try
        {
            saveToStream(null);
            return true;
        } catch (IOException e)
        {
            log.error("Cannot save " + getFileName(), e);
            return false;
        }
    }

    /**
     * Loads the stored settings once; later calls keep what the element holds until
     * setLoaded(false).
     */
    public void ensureLoaded() throws IOException
    {
        if (!loaded)
        {
            loadFromStream(null);
        }
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * The default reports nothing; subclasses override it to return errors or other findings for
     * their tab.
     */
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        return new ArrayList<ValidationElement>();
    }
}
