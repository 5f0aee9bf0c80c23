/*
 * Tests the troubleshooting modes against a PostgreSQL test database: cancelling pending workflow
 * runs, suspending tasks, removing run history, cleaning the temp and work folders and forcing
 * plug-ins to reinstall. Each mode runs through one action, and its first message is compared with
 * the localized text for its key. The second test checks that the cancel, suspend and clean modes
 * refuse while the server runs.
 */
package ch.dunes.vso.configuration.web.actions.ts;

import static ch.dunes.vso.configuration.web.TestDatabase.rows;
import static ch.dunes.vso.configuration.web.TestDatabase.text;
import static ch.dunes.vso.configuration.web.commons.services.ServiceManager.COMMAND_PROPERTY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.TestDatabase;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;
import ch.dunes.vso.configuration.web.commons.services.ServiceManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class TroubleShootingActionTest extends ActionTestBase
{
    /**
     * Runs one mode and compares the first message with text(level, "ts." + key), so the level and
     * key are what must match, whatever the wording is.
     */
    private void mode(String mode, String level, String key) throws Exception
    {
        run("/config_troubleshooting/TroubleShooting_execute.action", "mode", mode);
        assertEquals(text(level, "ts." + key), messages().get(0));
    }

    @Test
    public void eachModeDoesItsWork() throws Exception
    {
        // Before any database is installed, the action answers depends.
        assertEquals("depends", run("/config_troubleshooting/TroubleShooting_execute.action"));
        DB_Generic db = TestDatabase.install("PostgreSQL");
        session.clear();
        String runs = "SELECT id, state FROM server_workflow_run ORDER BY id";
        // There are three runs in different states. Only the running and the waiting run must turn
        // cancelled, while the done run stays as it is; the remove mode then deletes all of them.
        db.execute("INSERT INTO server_workflow_run (id, state) VALUES (?, ?), (?, ?), (?, ?)", "r1", "running", "r2", "waiting", "r3", "done");
        db.execute("INSERT INTO server_task (id, state) VALUES (?, ?)", "t1", "active");
        mode("cancel", "notice", "pending.workflows.cancelled");
        assertEquals("[r1 cancelled, r2 cancelled, r3 done]", rows(db, runs));
        mode("suspend", "notice", "suspend.task");
        assertEquals("[t1 suspended]", rows(db, "SELECT id, state FROM server_task"));
        mode("remove", "notice", "remove.workflow.executions");
        assertEquals("[]", rows(db, runs));
        assertTrue(new File(install, "temp/a").mkdirs() && new File(install, "work/b").mkdirs());
        mode("clean", "notice", "clean.temp.files");
        assertFalse(new File(install, "temp").exists() || new File(install, "work").exists());
        mode("reinstall", "notice", "force.plugin.reinstallation");
        // The reinstall mode is checked through the flag plugins.reinstall=true written into
        // conf/server.properties.
        assertTrue(FileUtils.readFileToString(new File(install, "conf/server.properties"), "UTF-8").contains("plugins.reinstall=true"));
    }

    @Test
    public void warnsWhileTheServerRuns() throws Exception
    {
        TestDatabase.install("PostgreSQL");
        System.setProperty(COMMAND_PROPERTY, new File("stubs/server-service.sh").getAbsolutePath());
        // The service is started through ServiceManager directly. The finally block stops it and
        // clears the property, so a failed assertion does not leave it running for later tests.
        new ServiceManager().start();
        try
        {
            assertTrue(new File(install, "temp").mkdir());
            mode("cancel", "error", "pending.workflows.cancelled.server.running");
            mode("suspend", "error", "suspend.task.server.running");
            mode("clean", "error", "clean.temp.files.server.running");
            // The refused clean must leave temp in place.
            assertTrue(new File(install, "temp").exists());
        } finally
        {
            new ServiceManager().stop();
            System.clearProperty(COMMAND_PROPERTY);
        }
    }
}
