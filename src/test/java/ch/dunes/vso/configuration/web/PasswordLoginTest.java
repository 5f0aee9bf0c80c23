/*
 * Starts the web application on an untouched copy of the install folder, so the shipped users file
 * still holds the default password. A login with that password lands on the forced-change page.
 * The change action then stores a new password, and the test polls until the new one is accepted.
 * Finally it checks that the old one now gets 401.
 */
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
    public void theDefaultPasswordLeadsToItsForcedChangeThenTheLoginTakesTheNewOne() throws Exception
    {
        File install = Files.createTempDirectory("install").toFile();
        FileUtils.copyDirectory(new File("src/main/install"), install);
        System.setProperty("ch.dunes.install-path", install.getPath());
        WebAppServer server = new WebAppServer(install);
        try
        {
            String general = server.url("/config_general/General_execute.action");
            String page = body(get(general, "admin", "vmware"));
            assertTrue(page, page.contains("<h2>Replace the default password</h2>"));
            String change = server.url("/config_general/ForceChangePassword_execute.action?newPassword=Secret-12&newPasswordConfirmation=Secret-12");
            page = body(get(change, "admin", "vmware"));
            assertTrue(page, page.contains("The password was changed."));
            // Polls up to 40 times at 250 ms, about 10 seconds, because the login service rereads
            // the users file on its refresh interval, not at once.
            for (int i = 0; i < 40 && !page.contains("<h2>General information</h2>"); i++)
            {
                Thread.sleep(250);
                page = body(get(general, "admin", "Secret-12"));
            }
            assertTrue(page, page.contains("<h2>General information</h2>"));
            assertEquals(401, get(general, "admin", "vmware").getResponseCode());
        } finally
        {
            // Stops the server and removes the copy even when an assertion fails.
            server.stop();
            FileUtils.deleteQuietly(install);
        }
    }
}
