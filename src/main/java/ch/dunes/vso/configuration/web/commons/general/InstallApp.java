package ch.dunes.vso.configuration.web.commons.general;

import ch.dunes.vso.sdk.conf.ConfigurationError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs a plug-in (.dar) or an application (.vmoapp) file.
 */
public class InstallApp
{
    public static List<ConfigurationError> installAppFile(File file, String originalFileName) throws IOException
    {
        List<ConfigurationError> lines = new ArrayList<ConfigurationError>();
        lines.add(new ConfigurationError(ConfigurationError.Severity.Error, "not available yet"));
        return lines;
    }
}
