/*
 * Checks that exporting the configuration writes one password-protected file into the install
 * directory, and that importing it restores the saved settings and, optionally, the server
 * keystore. The helpers read the server name back through the general action and the keystore
 * bytes straight from disk, so the comparisons cover what was actually stored. The import action
 * must also refuse a missing upload, an unknown path, a wrong extension and a wrong password. In
 * the wrong-password case the current settings stay unchanged.
 */
package ch.dunes.vso.configuration.web.actions.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.commons.general.Config_General;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ExportImportConfigTest extends ActionTestBase
{
    /**
     * Export returns input, not success, and reports the canonical path of the file it wrote.
     * Exactly one file matching vmo_config_ followed by twelve digits and .vmoconfig must exist in
     * the install directory.
     */
    private File export(String password) throws Exception
    {
        assertEquals("input", run("/config_general/ExportConfig_execute.action", "password", password));
        File[] files = install.listFiles((dir, name) -> name.matches("vmo_config_\\d{12}\\.vmoconfig"));
        assertEquals(1, files.length);
        assertEquals(Arrays.asList("info: The configuration was exported to " + files[0].getCanonicalPath()), messages());
        return files[0];
    }

    private String serverName() throws Exception
    {
        run("/config_general/General_execute.action");
        return ((Config_General) ((GeneralAction) action).getModel()).getServerName();
    }

    /**
     * With a common name, this first creates a new self-signed keystore. With null, it only reads
     * the current keystore file, so callers can compare the bytes before and after an import.
     */
    private byte[] identity(String commonName) throws Exception
    {
        if (commonName != null)
        {
            assertEquals("success", run("/config_certificate/KeyStoreCreate_execute.action", "commonName", commonName,
                    "organization", "O", "organizationalUnit", "U", "selectedCountry", "CH"));
        }
        return FileUtils.readFileToByteArray(new File(install, "conf/security/server.keystore"));
    }

    @Test
    public void exportedSettingsComeBackWithTheirPassword() throws Exception
    {
        run("/config_general/Miscellaneous_execute.action", "serverName", "before");
        byte[] first = identity("first.example.org");
        File exported = export("Secret1!");
        // The exported file, read as Latin-1 text, must not show the server name in the clear.
        assertTrue(!FileUtils.readFileToString(exported, "ISO-8859-1").contains("before"));

        run("/config_general/Miscellaneous_execute.action", "serverName", "after");
        byte[] second = identity("second.example.org");
        // With importIdentity false, the import restores the server name but keeps the keystore
        // created after the export.
        assertEquals("success", run("/config_general/ImportConfig_execute.action", "fileToImport", exported,
                "fileToImportFileName", exported.getName(), "password", "Secret1!", "importIdentity", "false"));
        assertEquals(Arrays.asList("notice: The configuration was imported."), messages());
        assertEquals("before", serverName());
        assertArrayEquals(second, identity(null));

        // Without importIdentity, the import also brings back the exported keystore, byte for
        // byte.
        run("/config_general/ImportConfig_execute.action", "fileToImport", exported, "fileToImportFileName", exported.getName(),
                "password", "Secret1!");
        assertArrayEquals(first, identity(null));
    }

    @Test
    public void importRefusesMissingFilesWrongTypesAndWrongPasswords() throws Exception
    {
        File exported = export("Secret1!");
        assertEquals("error", run("/config_general/ImportConfig_execute.action"));
        assertEquals(Arrays.asList("error: Choose a file to import."), messages());
        // A typed path to a file that does not exist is refused with "not found".
        assertEquals("error", run("/config_general/ImportConfig_execute.action", "inputText", "C:\\\\x.vmoconfig"));
        assertEquals(Arrays.asList("error: The file was not found."), messages());
        assertEquals("error", run("/config_general/ImportConfig_execute.action", "fileToImport", exported,
                "fileToImportFileName", "x.zip", "password", "Secret1!"));
        assertEquals(Arrays.asList("error: Only .vmoconfig files can be imported."), messages());
        run("/config_general/Miscellaneous_execute.action", "serverName", "kept");
        // A wrong password returns input with the error, and the server name set after the export
        // stays untouched.
        assertEquals("input", run("/config_general/ImportConfig_execute.action", "fileToImport", exported,
                "fileToImportFileName", exported.getName(), "password", "wrong"));
        assertEquals(Arrays.asList("error: The configuration could not be imported: The password is wrong or the file is damaged"),
                messages());
        assertEquals("kept", serverName());
    }
}
