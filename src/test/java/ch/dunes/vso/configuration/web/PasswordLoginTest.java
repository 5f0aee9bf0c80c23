package ch.dunes.vso.configuration.web;

import static ch.dunes.vso.configuration.web.WebAppTest.body;
import static ch.dunes.vso.configuration.web.WebAppTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class PasswordLoginTest
{
    @Test
    public void loginTakesTheChangedPassword() throws Exception
    {
        File install = Files.createTempDirectory("install").toFile();
        FileUtils.copyDirectory(new File("src/main/install"), install);
        System.setProperty("ch.dunes.install-path", install.getPath());
        WebAppServer server = new WebAppServer(install);
        try
        {
            String change = server.url("/config_general/ChangePassword_execute.action?newPassword=Secret-12&newPasswordConfirmation=Secret-12&oldPassword=");
            String page = body(get(change + "vmware", "admin", "vmware"));
            assertTrue(page, page.contains("The password was changed."));
            String general = server.url("/config_general/General_execute.action");
            int code = 0;
            for (int i = 0; i < 40 && code != 200; i++)
            {
                Thread.sleep(250);
                code = get(general, "admin", "Secret-12").getResponseCode();
            }
            assertEquals(200, code);
            assertEquals(401, get(general, "admin", "vmware").getResponseCode());
        } finally
        {
            server.stop();
            FileUtils.deleteQuietly(install);
        }
    }
}
