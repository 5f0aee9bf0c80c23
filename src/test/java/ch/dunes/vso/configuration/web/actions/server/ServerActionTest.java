/*
 * Tests starting, stopping, restarting and installing the server service through the server
 * actions. The service command comes from the ch.dunes.service-command system property, which is
 * set to stubs/server-service.sh before each test. The status is read back by running the refresh
 * action, and the general and web views pages are checked to show the same state. After each test,
 * the stop action runs when the service status is 4, and the property is cleared.
 */
package ch.dunes.vso.configuration.web.actions.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.actions.general.GeneralAction;
import ch.dunes.vso.configuration.web.actions.general.WebviewsAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerActionTest extends ActionTestBase
{
    @Before
    public void useStandIn()
    {
        System.setProperty("ch.dunes.service-command", new File("stubs/server-service.sh").getAbsolutePath());
    }

    @After
    public void stopServer() throws Exception
    {
        // The property is set again first because a test may have pointed it at another script,
        // and the status check and the stop should use this one.
        useStandIn();
        if (ConfigurationUtils.getServiceStatus() == 4)
        {
            run("/config_server/Server_stopServer.action");
        }
        System.clearProperty("ch.dunes.service-command");
    }

    /**
     * Runs the refresh action, then reads the status from that action, so each call reflects the
     * service at that moment.
     */
    private String status() throws Exception
    {
        run("/config_server/Server_refreshServer.action");
        return ((ServerAction) action).getServerStatus();
    }

    @Test
    public void startStopRestartAndTheStatusShown() throws Exception
    {
        assertEquals("Stopped", status());
        run("/config_general/Webviews_execute.action");
        assertFalse(((WebviewsAction) action).getServerRunning());

        assertEquals("success", run("/config_server/Server_startServer.action"));
        assertEquals(Arrays.asList("notice: The server is starting."), messages());
        assertEquals("Running", status());
        assertTrue(FileUtils.readFileToString(ConfigurationUtils.getServerLogFile(), "UTF-8").contains("Server started"));
        run("/config_general/General_execute.action");
        assertEquals("Running", ((GeneralAction) action).getServerStatus());
        run("/config_network/Network_execute.action", "selectedIp", "127.0.0.1");
        run("/config_general/Webviews_execute.action");
        assertTrue(((WebviewsAction) action).getServerRunning());
        assertEquals("http://127.0.0.1:8280/configurator-webview-list.html", ((WebviewsAction) action).getWebviewsUrl());

        // Starting twice, and later stopping twice, must answer error with the service's reason in
        // the message.
        assertEquals("error", run("/config_server/Server_startServer.action"));
        assertEquals(Arrays.asList("error: The server could not be started: The server is already running"), messages());

        assertEquals("success", run("/config_server/Server_restartServer.action"));
        assertEquals(Arrays.asList("notice: The server is restarting."), messages());
        assertEquals("Running", status());

        assertEquals("success", run("/config_server/Server_stopServer.action"));
        assertEquals("Stopped", status());
        run("/config_general/General_footer.action");
        assertEquals("Stopped", ((GeneralAction) action).getServerStatus());

        assertEquals("error", run("/config_server/Server_stopServer.action"));
        assertEquals(Arrays.asList("error: The server could not be stopped: The server is not running"), messages());
    }

    @Test
    public void installAndUninstallTheService() throws Exception
    {
        assertEquals("success", run("/config_server/Server_installService.action"));
        assertEquals(Arrays.asList("notice: The server was installed as a service."), messages());
        assertEquals("Stopped", ((ServerAction) action).getServerStatus());
        assertEquals("success", run("/config_server/Server_uninstallService.action"));
        assertEquals("error", run("/config_server/Server_uninstallService.action"));
        assertEquals(Arrays.asList("error: The server service could not be removed: The service is not installed"), messages());
    }

    @Test
    public void theWebServerRestartEndsTheSession() throws Exception
    {
        assertEquals("success", run("/config_server/Server_webServerRestart.action"));
        assertTrue(new File(install, "redeploy").exists());
        // Right after the web server restart is requested, isUpAgain in the same session answers
        // exception; only with a new session does it answer success.
        assertEquals("exception", run("/config_server/Server_isUpAgain.action"));
        session.clear();
        assertEquals("success", run("/config_server/Server_isUpAgain.action"));
    }

    @Test
    public void aRestartGivesUpWhenTheServerDoesNotStop() throws Exception
    {
        File command = new File(install, "running.sh");
        // The script answers running to status and exits 0 for every other command. A stop
        // therefore appears to succeed, but the status never changes, so the restart must give up.
        FileUtils.writeStringToFile(command, "#!/bin/sh\n[ \"$1\" = status ] && echo running\nexit 0\n", "UTF-8");
        command.setExecutable(true);
        System.setProperty("ch.dunes.service-command", command.getPath());
        assertEquals("error", run("/config_server/Server_restartServer.action"));
        assertEquals(Arrays.asList("error: The server could not be restarted: The server did not stop in time."), messages());
    }
}
