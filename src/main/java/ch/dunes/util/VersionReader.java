/*
 * Loads the properties file from this class's package on every call and returns its version key.
 */
package ch.dunes.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product version, from the version.properties that the build writes beside this class.
 */
public class VersionReader
{
    public static String getVersion() throws IOException
    {
        Properties p = new Properties();
        InputStream in = VersionReader.class.getResourceAsStream("version.properties");
        if (in != null)
        {
            try
            {
                p.load(in);
            } finally
            {
                in.close();
            }
        }
        // A missing resource leaves the properties empty, so a missing resource and an absent key
        // both give "unknown".
        return p.getProperty("version", "unknown");
    }
}
