/*
 * Starts one server for the whole class on a copy of the install folder with a known admin
 * account, and tests it over plain HTTP. get only prepares a connection, adding basic
 * authentication when a user is given. The request goes out when the response code or a stream is
 * first read. The server and folder are shared, so settings one test saves stay visible to the
 * next.
 */
package ch.dunes.vso.configuration.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application in its web container: login, layout and the redirect filter.
 */
public class WebAppTest
{
    private static File install;

    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        install = Files.createTempDirectory("install").toFile();
        FileUtils.copyDirectory(new File("src/main/install"), install);
        // Replaces the shipped users file so pages open normally instead of leading to the forced
        // password change.
        FileUtils.write(new File(install, "users.properties"), "admin: Secret-12, admin", "UTF-8");
        System.setProperty("ch.dunes.install-path", install.getPath());
        System.setProperty("catalina.base", install.getPath());
        server = new WebAppServer(install);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
        FileUtils.deleteQuietly(install);
    }

    static HttpURLConnection get(String url, String user, String password) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (user != null)
        {
            c.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
        }
        return c;
    }

    static String body(HttpURLConnection c) throws Exception
    {
        // Responses of 400 and above come through the error stream, which can be null when there
        // is no body; the result is then empty.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : IOUtils.toString(in, "UTF-8");
    }

    @Test
    public void everyPageAsksForTheLoginAndShowsTheLayout() throws Exception
    {
        String general = server.url("/config_general/General_execute.action");
        assertEquals(401, get(general, null, null).getResponseCode());
        assertEquals(401, get(general, "admin", "wrong").getResponseCode());
        HttpURLConnection c = get(general, "admin", "Secret-12");
        String page = body(c);
        assertEquals(200, c.getResponseCode());
        assertTrue(page, page.contains("<h2>General information</h2>"));
        assertTrue(page, page.contains("/config_availability/Availability_input.action"));
        assertTrue(page, page.contains(install.getCanonicalPath()));
        page = body(get(server.url("/config_general/General_footer.action"), "admin", "Secret-12"));
        assertTrue(page, page.contains("<h2>General information</h2>") && page.contains(install.getCanonicalPath()));

        // Saving the server name shows the saved notice and renders the new value back into the
        // form.
        c = get(server.url("/config_general/Miscellaneous_execute.action?serverName=alpha"), "admin", "Secret-12");
        page = body(c);
        assertTrue(page, page.contains("<p class=\"notice\">The settings were saved.</p>"));
        assertTrue(page, page.contains("value=\"alpha\""));
    }

    @Test
    public void anActionThrowingAfterChoosingItsPageShowsTheException() throws Exception
    {
        String page = body(get(server.url("/config_network/NetworkChangeIP_execute.action"), "admin", "Secret-12"));
        assertTrue(page, page.contains("<p class=\"error\">java.lang.NullPointerException"));
        assertTrue(page, !page.contains("<form"));
    }

    @Test
    public void redirectParametersWithAnAbsoluteTargetAreRefused() throws Exception
    {
        // The trailing ampersand lets each call append one parameter whose name carries the
        // redirect prefix.
        String misc = server.url("/config_general/Miscellaneous_execute.action?serverName=beta&");
        File settings = new File(install, "conf/dunes.properties");
        // An absolute redirect target and a malformed action name both give 500. The check then
        // looks only for beta, since another test of this class may already have written the
        // settings file.
        assertEquals(500, get(misc + "redirect:http://example.org/", "admin", "Secret-12").getResponseCode());
        assertEquals(500, get(misc + "redirectAction:a%20b:c", "admin", "Secret-12").getResponseCode());
        assertTrue(!settings.exists() || !FileUtils.readFileToString(settings, "UTF-8").contains("beta"));
        // A redirect to a path inside the application passes, and only then is the server name
        // saved.
        assertEquals(200, get(misc + "redirect:/config_general/General_execute.action", "admin", "Secret-12").getResponseCode());
        assertTrue(FileUtils.readFileToString(settings, "UTF-8").contains("server.name=beta"));
    }
}
