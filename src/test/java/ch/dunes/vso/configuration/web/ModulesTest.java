/*
 * Runs a local HTTP server with two contexts and points the modules servlet at it through an extra
 * override descriptor. It also installs the mail plug-in on a database, so the plug-in page links
 * to its module. The test then fetches module pages through /_modules/ and checks their bytes,
 * headers and rewritten links.
 */
package ch.dunes.vso.configuration.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.actions.plugin.PluginActionTest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * A plug-in's configuration module seen through the /_modules/ proxy.
 */
public class ModulesTest extends ActionTestBase
{
    @Test
    public void modulePageArrivesWholeWithItsLinksRewritten() throws Exception
    {
        // The umlaut makes the byte count differ from the character count, so the byte comparison
        // catches any re-encoding; only the /mail/ link should gain the /_modules prefix.
        String page = "<a href=\"/mail/next.html\">Z\u00fcrich</a><a href=\"/config_general/General_execute.action\">Back</a>";
        HttpServer modules = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        modules.createContext("/mail/", x -> {
            x.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            x.sendResponseHeaders(200, page.getBytes("UTF-8").length);
            x.getResponseBody().write(page.getBytes("UTF-8"));
            x.close();
        });
        // A length of 0 makes the server send this body chunked, with no charset, and the plus
        // signs must come through unchanged in the rewritten link.
        modules.createContext("/c++/", x -> {
            x.getResponseHeaders().add("Content-Type", "text/html");
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("<a href=\"/c++/next.html\">".getBytes("UTF-8"));
            x.close();
        });
        modules.start();
        TestDatabase.install("PostgreSQL");
        new File(install, "plugins").mkdir();
        PluginActionTest.zip(new File(install, "plugins/mail.dar"), "plugin.properties", PluginActionTest.MAIL);
        File proxyTo = new File(install, "modules.xml");
        // The ProxyTo init parameter carries the local server's system-chosen port.
        FileUtils.write(proxyTo, "<web-app xmlns='http://java.sun.com/xml/ns/javaee' version='3.0'><servlet><servlet-name>modules</servlet-name>"
                + "<init-param><param-name>ProxyTo</param-name><param-value>http://127.0.0.1:" + modules.getAddress().getPort()
                + "</param-value></init-param></servlet></web-app>", "UTF-8");
        WebAppServer server = new WebAppServer(install, proxyTo.getPath());
        try
        {
            String plugins = WebAppTest.body(WebAppTest.get(server.url("/config_plugins/Plugin_execute.action"), "admin", "Secret-12"));
            assertTrue(plugins, plugins.contains("<a href=\"/_modules/mail/\">"));
            HttpURLConnection c = WebAppTest.get(server.url("/_modules/mail/"), "admin", "Secret-12");
            // Asking for another language must not change the proxied bytes or the content type.
            c.setRequestProperty("Accept-Language", "ja");
            byte[] fetched = IOUtils.toByteArray(c.getInputStream());
            assertArrayEquals(page.replace("/mail/", "/_modules/mail/").getBytes("UTF-8"), fetched);
            assertEquals("text/html;charset=UTF-8", c.getContentType());
            // The one rewritten link grows by the 9 bytes of "/_modules", and the length header
            // must count the rewritten body, not the original.
            assertEquals(fetched.length, c.getContentLength());
            String other = WebAppTest.body(WebAppTest.get(server.url("/_modules/c++/"), "admin", "Secret-12"));
            assertEquals("<a href=\"/_modules/c++/next.html\">", other);
        } finally
        {
            server.stop();
            // Both servers stop even when an assertion fails.
            modules.stop(0);
        }
    }
}
