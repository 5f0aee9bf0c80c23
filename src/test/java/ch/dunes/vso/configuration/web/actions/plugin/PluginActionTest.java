/*
 * Tests installing plug-ins and editing their settings through both the general Install page and
 * the Plug-ins page, against a PostgreSQL test database installed before each test. The archives
 * are built on the fly: a .dar holds a plugin.properties that names the plug-in and its settings,
 * and a .vmoapp wraps a .dar and, optionally, a eula.txt. Uploads bypass the multipart handling by
 * putting the file and its name on the value stack directly. The assertions check result strings,
 * messages, the files under plugins/ and the settings model.
 */
package ch.dunes.vso.configuration.web.actions.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.TestDatabase;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;
import ch.dunes.vso.sdk.conf.ConfigurationElement;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class PluginActionTest extends ActionTestBase
{
    /**
     * The empty setting.user is what makes validation report that user has no value until a value
     * is saved for it.
     */
    public static final String MAIL = "name=mail\nversion=1.0\nmodule=mail\nsetting.host=localhost\nsetting.user=";

    @Before
    public void database() throws Exception
    {
        TestDatabase.install("PostgreSQL");
    }

    /**
     * Entries alternate between name and content, so an odd count throws
     * ArrayIndexOutOfBoundsException and no arguments give an empty archive. ISO-8859-1 maps each
     * char from 0 to 255 to one byte, which lets app read a .dar as text and write it back
     * unchanged.
     */
    public static File zip(File f, String... entries) throws Exception
    {
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < entries.length; i += 2)
        {
            z.putNextEntry(new ZipEntry(entries[i]));
            z.write(entries[i + 1].getBytes("ISO-8859-1"));
        }
        z.close();
        return f;
    }

    private File mail() throws Exception
    {
        return zip(new File(install, "m.dar"), "plugin.properties", MAIL);
    }

    /**
     * A null eula leaves out eula.txt, writing an empty entry named x in its place, so the archive
     * installs without a license step.
     */
    private File app(String eula) throws Exception
    {
        String dar = FileUtils.readFileToString(zip(new File(install, "s.dar"), "plugin.properties", "name=ssh\nversion=2.1"), "ISO-8859-1");
        return zip(new File(install, "app.vmoapp"), "ssh.dar", dar, eula == null ? "x" : "eula.txt", eula == null ? "" : eula);
    }

    /**
     * Runs the action with the file as the upload interceptor gives it.
     */
    private String upload(String uri, File file) throws Exception
    {
        // A new request for each upload keeps the parameters of an earlier run from carrying over.
        // Result and action are stored back into the base fields so that later assertions read
        // this run.
        request = new MockHttpServletRequest();
        ActionProxy proxy = getActionProxy(uri);
        proxy.getInvocation().getStack().setValue("fileToInstall", file);
        proxy.getInvocation().getStack().setValue("fileToInstallFileName", file.getName());
        result = proxy.execute();
        action = proxy.getAction();
        return result;
    }

    private ConfigurationElement plugin()
    {
        // Returns the first plug-in in the model of the last run; it fails with a
        // ClassCastException after any action that is not a PluginAction.
        return ((Config_Plugin) ((PluginAction) action).getModel()).getPlugins().get(0);
    }

    @Test
    public void installedPluginIsListedWithItsSettingsAndSaved() throws Exception
    {
        assertEquals("success", upload("/config_plugins/PluginInstall_accept.action", mail()));
        assertEquals(Arrays.asList("notice: Plug-in mail 1.0 installed."), messages());
        assertTrue(new File(install, "plugins/mail.dar").isFile());

        assertEquals("success", run("/config_plugins/Plugin_execute.action"));
        assertEquals("mail 1.0 mail host", plugin().getName() + " " + plugin().getVersion() + " " + plugin().getModule() + " "
                + plugin().getSettings().get(0).getKey());
        assertEquals("localhost", plugin().getSettings().get(0).getValue());
        assertEquals("[error: mail: user has no value.]", ((PluginAction) action).getValidationErrors().toString());

        // plugins[0].settings[1] is the user setting, which comes second after host. An empty
        // value keeps the error, bob clears it, and after the session is emptied the listing must
        // show bob from storage.
        run("/config_plugins/PluginSave_execute.action", "plugins[0].settings[1].value", "");
        assertEquals("[error: mail: user has no value.]", ActionContext.getContext().getValueStack().findValue("validationErrors").toString());
        run("/config_plugins/PluginSave_execute.action", "plugins[0].settings[1].value", "bob");
        assertEquals("[]", ActionContext.getContext().getValueStack().findValue("validationErrors").toString());
        session.clear();
        run("/config_plugins/Plugin_execute.action");
        assertEquals("bob", plugin().getSettings().get(1).getValue());
        assertEquals(0, ((PluginAction) action).getValidationErrorsSize());
    }

    @Test
    public void reloadFindsPluginsAddedToTheFolder() throws Exception
    {
        // The plug-ins are listed once before the file is moved in, so the later listing shows the
        // plug-in only after the reload.
        run("/config_plugins/Plugin_execute.action");
        new File(install, "plugins").mkdir();
        FileUtils.moveFile(mail(), new File(install, "plugins/mail.dar"));
        assertEquals("success", run("/config_plugins/PluginReload_execute.action"));
        assertEquals("[The plug-ins were reloaded.]", ((PluginReloadAction) action).getActionMessages().toString());
        run("/config_plugins/Plugin_execute.action");
        assertEquals("mail", plugin().getName());
    }

    @Test
    public void pluginsInstallAtOnceAndAppsWithALicenseOnceAccepted() throws Exception
    {
        // The same steps run through both install pages, and plugins/ is deleted at the end of
        // each pass so the second pass starts empty.
        for (String uri : new String[] {"/config_general/Install_", "/config_plugins/PluginInstall_"})
        {
            assertEquals("success", upload(uri + "accept.action", mail()));
            assertTrue(new File(install, "plugins/mail.dar").isFile());

            // A .vmoapp with a license answers accept, keeps the upload as tempFile and exposes
            // the license as eulaText. The execute step then takes the temp file back by its path.
            assertEquals("accept", upload(uri + "accept.action", app("Terms")));
            String temp = ActionContext.getContext().getValueStack().findString("tempFile");
            assertEquals("Terms", ActionContext.getContext().getValueStack().findString("eulaText"));
            run(uri + "execute.action", "tempFile", temp, "tempFileName", "app.vmoapp", "cancel", "true");
            assertEquals(Arrays.asList("warning: The license was refused: nothing was installed."), messages());
            // The test expects nothing to exist at installTemp1.tmp, so the install must report
            // the file as missing and install nothing.
            assertEquals("error", run(uri + "execute.action", "tempFile", install + "/installTemp1.tmp", "tempFileName", "app.vmoapp"));
            assertEquals(Arrays.asList("error: The file was not found."), messages());
            assertFalse(new File(install, "plugins/ssh.dar").exists());
            upload(uri + "accept.action", app("Terms"));
            temp = ActionContext.getContext().getValueStack().findString("tempFile");
            assertEquals("success", run(uri + "execute.action", "tempFile", temp, "tempFileName", "app.vmoapp"));
            assertEquals(Arrays.asList("notice: Plug-in ssh 2.1 installed."), messages());
            assertTrue(new File(install, "plugins/ssh.dar").isFile() && !new File(temp).exists());

            // Without a license the app installs at once. Since ssh is already present, the test
            // expects a replace warning before the notice.
            assertEquals("success", upload(uri + "accept.action", app(null)));
            assertEquals("[warning: Plug-in ssh was installed already: it is replaced., notice: Plug-in ssh 2.1 installed.]", messages().toString());
            FileUtils.deleteDirectory(new File(install, "plugins"));
        }
    }

    @Test
    public void refusalsAndErrors() throws Exception
    {
        for (String uri : new String[] {"/config_general/Install_accept.action", "/config_plugins/PluginInstall_accept.action"})
        {
            // On a refused upload, the Plug-ins page answers success with an error message, while
            // the general Install page answers error.
            String refused = uri.contains("Plugin") ? "success" : "error";
            assertEquals(refused, run(uri));
            assertEquals("[error: Choose a file to install.]", messages().toString());
            assertEquals(refused, run(uri, "inputText", "m.dar"));
            assertEquals("[error: The file was not found.]", messages().toString());
            // users.properties is used only for its extension. missing.dar passes the extension
            // check but points at no file.
            assertEquals(refused, upload(uri, new File(install, "users.properties")));
            assertEquals("[error: Only .dar and .vmoapp files can be installed.]", messages().toString());
            assertEquals(refused, upload(uri, new File(install, "missing.dar")));
            assertEquals("[error: The file cannot be read.]", messages().toString());

            // An archive with no entries is refused as not being a plug-in and must not create
            // plugins/.
            assertEquals("error", upload(uri, zip(new File(install, "bad.dar"))));
            assertEquals("[error: bad.dar is not a plug-in: it has no plugin.properties naming it.]", messages().toString());
            assertFalse(new File(install, "plugins").exists());
        }
    }
}
