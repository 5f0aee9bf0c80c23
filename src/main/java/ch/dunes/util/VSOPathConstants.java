/*
 * Reads the system property again on every call, so a change to the property affects later
 * lookups.
 */
package ch.dunes.util;

import java.io.File;

/**
 * The install folder that holds the server's settings, named by the ch.dunes.install-path system
 * property.
 */
public class VSOPathConstants
{
    public static final String INSTALL_PATH_PROPERTY = "ch.dunes.install-path";

    public static String getInstallPath()
    {
        return System.getProperty(INSTALL_PATH_PROPERTY);
    }

    /**
     * A file of the install folder, given by its path relative to that folder.
     */
    public static File getInstallFile(String relativePath)
    {
        // When the property is unset the parent is null, so the File is just the relative path,
        // resolved against the working folder.
        return new File(getInstallPath(), relativePath);
    }
}
