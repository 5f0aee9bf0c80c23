package ch.dunes.vso.configuration.web.commons.general;

import java.io.InputStream;

/**
 * Reads application (.vmoapp) files.
 */
public class VSOAPPInstaller
{
    /**
     * The licence text the application carries, or null when it has none.
     */
    public static String getEula(InputStream app) throws Exception
    {
        return null;
    }
}
