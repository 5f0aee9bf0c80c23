package ch.dunes.vso.configuration.web.actions.ts;

import static ch.dunes.vso.configuration.web.TestDatabase.text;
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
    private String mode(String mode) throws Exception
    {
        run("/config_troubleshooting/TroubleShooting_execute.action", "mode", mode);
        return messages().get(0);
    }

    @Test
    public void eachModeDoesItsWorkOnTheDatabaseOrTheServerFiles() throws Exception
    {
        assertEquals("depends", run("/config_troubleshooting/TroubleShooting_execute.action"));
        for (String type : TestDatabase.TYPES)
        {
            DB_Generic db = TestDatabase.install(type);
            session.clear();
            for (String run : new String[] { "r1 running", "r2 waiting", "r3 completed" })
            {
                db.execute("INSERT INTO vco_workflow_run (id, state) VALUES (?, ?)", (Object[]) run.split(" "));
            }
            db.execute("INSERT INTO vco_task (id, state) VALUES (?, ?)", "t1", "active");
            assertEquals(text("notice", "ts.pending.workflows.cancelled"), mode("cancel"));
            String runs = "SELECT id, state FROM vco_workflow_run ORDER BY id";
            assertEquals("[r1 cancelled, r2 cancelled, r3 completed]", TestDatabase.rows(db, runs).toString());
            assertEquals(text("notice", "ts.suspend.task"), mode("suspend"));
            assertEquals("[t1 suspended]", TestDatabase.rows(db, "SELECT id, state FROM vco_task").toString());
            assertEquals(text("notice", "ts.remove.workflow.executions"), mode("remove"));
            assertEquals("[]", TestDatabase.rows(db, runs).toString());
        }
        assertTrue(new File(install, "temp/a").mkdirs() && new File(install, "work/b").mkdirs());
        assertEquals(text("notice", "ts.clean.temp.files"), mode("clean"));
        assertFalse(new File(install, "temp").exists() || new File(install, "work").exists());
        assertEquals(text("notice", "ts.force.plugin.reinstallation"), mode("reinstall"));
        assertTrue(FileUtils.readFileToString(new File(install, "conf/server.properties"), "UTF-8").contains("plugins.reinstall=true"));
    }

    @Test
    public void warnsOrRefusesCleaningWhileTheServerRuns() throws Exception
    {
        TestDatabase.install("PostgreSQL");
        System.setProperty(ServiceManager.COMMAND_PROPERTY, new File("stubs/server-service.sh").getAbsolutePath());
        new ServiceManager().start();
        try
        {
            assertTrue(new File(install, "temp").mkdir());
            assertEquals(text("error", "ts.pending.workflows.cancelled.server.running"), mode("cancel"));
            assertEquals(text("error", "ts.suspend.task.server.running"), mode("suspend"));
            assertEquals(text("error", "ts.clean.temp.files.server.running"), mode("clean"));
            assertTrue(new File(install, "temp").exists());
        } finally
        {
            new ServiceManager().stop();
            System.clearProperty(ServiceManager.COMMAND_PROPERTY);
        }
    }
}
