/*
 * Installs plug-in archives into the plug-ins folder. installAppFile either walks an application
 * zip and hands every entry ending in the plug-in suffix to installPlugin, or passes a single file
 * straight to it. installPlugin reads the plug-in descriptor from the bytes, checks the name it
 * gives and writes the bytes as that name plus the suffix. Both steps append their outcome to one
 * shared list of ConfigurationError messages, which is returned to the caller.
 */
package ch.dunes.vso.configuration.web.commons.general;

import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.sdk.conf.ConfigurationElement;
import ch.dunes.vso.sdk.conf.ConfigurationError;
import ch.dunes.vso.sdk.conf.ConfigurationError.Severity;
import ch.dunes.vso.sdk.conf.SdkLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Installs a plug-in (.dar) or an application (.vmoapp: a zip of .dar files and an optional
 * eula.txt) into the plug-ins folder of the install folder, as &lt;plug-in name&gt;.dar.
 */
public class InstallApp
{
    /**
     * The kind of upload is chosen only from the suffix of originalFileName, and that is the name
     * the messages show.
     */
    public static List<ConfigurationError> installAppFile(File file, String originalFileName) throws IOException
    {
        List<ConfigurationError> lines = new ArrayList<ConfigurationError>();
        if (originalFileName.endsWith(ConfigurationUtils.APP_SUFFIX))
        {
            ZipInputStream app = new ZipInputStream(new FileInputStream(file));
            try
            {
                for (ZipEntry e = app.getNextEntry(); e != null; e = app.getNextEntry())
                {
                    if (e.getName().endsWith(ConfigurationUtils.PLUGIN_SUFFIX))
                    {
                        // IOUtils.toByteArray reads the zip stream only to the end of the current
                        // entry, so each call yields one plug-in's bytes; entries without the
                        // suffix, such as eula.txt, are skipped.
                        installPlugin(IOUtils.toByteArray(app), e.getName(), lines);
                    }
                }
            } finally
            {
                app.close();
            }
            // installPlugin adds a message on every path, so the list is empty here only when no
            // entry had the plug-in suffix.
            if (lines.isEmpty())
            {
                lines.add(new ConfigurationError(Severity.Error, originalFileName + " holds no plug-in."));
            }
        } else
        {
            installPlugin(FileUtils.readFileToByteArray(file), originalFileName, lines);
        }
        return lines;
    }

    private static void installPlugin(byte[] dar, String fileName, List<ConfigurationError> lines) throws IOException
    {
        ConfigurationElement ce = ConfigurationElement.read(new ByteArrayInputStream(dar));
        // The name becomes a file name, so it must start with a word character and then hold only
        // word characters, dots and hyphens. For example, "my.plugin-1" passes, while "../x" and
        // "a b" fail.
        if (ce == null || ce.getName() == null || !ce.getName().matches("\\w[\\w.-]*"))
        {
            lines.add(new ConfigurationError(Severity.Error,
                    fileName + " is not a plug-in: it has no " + ConfigurationElement.DESCRIPTOR + " naming it."));
            return;
        }
        File target = new File(SdkLoader.getPluginsFolder(), ce.getName() + ConfigurationUtils.PLUGIN_SUFFIX);
        // An existing plug-in of the same name is overwritten, not refused, and the warning comes
        // before the info message in the list.
        if (target.exists())
        {
            lines.add(new ConfigurationError(Severity.Warning, "Plug-in " + ce.getName() + " was installed already: it is replaced."));
        }
        FileUtils.writeByteArrayToFile(target, dar);
        lines.add(new ConfigurationError(Severity.Info, "Plug-in " + ce.getName() + " " + ce.getVersion() + " installed."));
    }
}
