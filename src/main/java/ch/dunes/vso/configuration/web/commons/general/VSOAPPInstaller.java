/*
 * Scans an application zip for its licence entry. getEula keeps no state, but it consumes and
 * closes the stream it is given, so any later read of the same archive needs a fresh stream.
 */
package ch.dunes.vso.configuration.web.commons.general;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads application (.vmoapp) files.
 */
public class VSOAPPInstaller
{
    /**
     * The licence text the application carries in its entry eula.txt, or null when it has none.
     * The stream is closed.
     */
    public static String getEula(InputStream app) throws Exception
    {
        ZipInputStream zip = new ZipInputStream(app);
        try
        {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
            {
                // The whole entry name is compared, ignoring case, so an eula.txt inside a folder
                // of the zip is not found.
                if ("eula.txt".equalsIgnoreCase(e.getName()))
                {
                    return IOUtils.toString(zip, "UTF-8");
                }
            }
            return null;
        } finally
        {
            zip.close();
        }
    }
}
