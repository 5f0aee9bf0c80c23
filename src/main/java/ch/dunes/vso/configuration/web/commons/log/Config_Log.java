/*
 * Keeps the server's log level in its own properties file. On saveState, it rewrites the
 * rootLogger line of the server's log4j configuration to that level before the base class's save
 * runs. validateConfiguration checks the level against the fixed list that getLevels also gives to
 * the page. createZipFile is separate: it bundles the files of the log and conf folders into a
 * temporary zip.
 */
package ch.dunes.vso.configuration.web.commons.log;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's log level, kept in conf/log.properties and applied to the root logger of the
 * server's logging configuration conf/server-log4j.properties; builds the log report archive.
 */
public class Config_Log extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private static Logger log = LoggerFactory.getLogger(Config_Log.class);

    /**
     * Ordered from least to most output. The check in validateConfiguration is case-sensitive, so
     * "info" is rejected.
     */
    private static final List<String> LEVELS = Arrays.asList("OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE", "ALL");

    private static final String SERVER_LOG_CONFIG = "conf/server-log4j.properties";

    private String level;

    @Override
    protected String getFileName()
    {
        return "conf/log.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        // Defaults to INFO when the key is missing.
        level = p.getProperty("server.log.level", "INFO");
    }

    @Override
    protected void writeProperties(Properties p)
    {
        // Properties throws NullPointerException here when level is null, for example after
        // setLevel(null).
        p.setProperty("server.log.level", level);
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        // The level check adds to the base class's own list of errors.
        List<ValidationElement> errors = super.validateConfiguration(ce);
        if (!LEVELS.contains(level))
        {
            errors.add(ValidationElement.error("Unknown log level: " + level));
        }
        return errors;
    }

    /**
     * Stores the level and sets it as the root level of the server's logging configuration.
     */
    @Override
    public boolean saveState()
    {
        File config = VSOPathConstants.getInstallFile(SERVER_LOG_CONFIG);
        try
        {
            // Read and written as ISO-8859-1, the encoding of properties files, so the characters
            // of the other lines keep their encoding.
            List<String> lines = FileUtils.readLines(config, "ISO-8859-1");
            for (int i = 0; i < lines.size(); i++)
            {
                String line = lines.get(i);
                if (line.trim().startsWith("log4j.rootLogger"))
                {
                    // Only the level is replaced; everything from the first comma on is kept. For
                    // example, "log4j.rootLogger=INFO, FILE, CONSOLE" saved at DEBUG becomes
                    // "log4j.rootLogger=DEBUG, FILE, CONSOLE". Leading spaces and a ':' or space
                    // separator are rewritten as '='.
                    lines.set(i, "log4j.rootLogger=" + level + (line.contains(",") ? line.substring(line.indexOf(',')) : ""));
                }
            }
            // writeLines ends every line with the system line separator, whatever the file used
            // before.
            FileUtils.writeLines(config, "ISO-8859-1", lines);
        } catch (IOException e)
        {
            log.error("Cannot update " + config, e);
            // super.saveState is skipped here, so the stored level stays as it was when the log4j
            // file cannot be updated.
            return false;
        }
        return super.saveState();
    }

    /**
     * A zip in the temp folder with the files of the log and conf folders of the install folder.
     */
    public File createZipFile() throws Exception
    {
        // createTempFile gives a unique name in the system temp folder.
        File zip = File.createTempFile("log_report", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try
        {
            for (String dir : new String[] { "log", "conf" })
            {
                File[] files = VSOPathConstants.getInstallFile(dir).listFiles();
                // listFiles returns null for a missing folder, which then adds nothing instead of
                // failing. Subfolders are skipped, so each folder is copied flat.
                for (File f : files == null ? new File[0] : files)
                {
                    if (f.isFile())
                    {
                        out.putNextEntry(new ZipEntry(dir + "/" + f.getName()));
                        FileUtils.copyFile(f, out);
                        out.closeEntry();
                    }
                }
            }
        } finally
        {
            // Closing writes the zip's central directory, and the file is a valid zip only after
            // that.
            out.close();
        }
        return zip;
    }

    public List<String> getLevels()
    {
        return LEVELS;
    }

    public String getLevel()
    {
        return level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }
}
