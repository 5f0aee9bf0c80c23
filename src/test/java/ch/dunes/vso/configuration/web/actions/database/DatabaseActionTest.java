/*
 * Exercises the database actions (show, change type, save, install and update) over each server
 * type from TestDatabase, checking result codes, user messages and the validation list. The show
 * action reports whether tables are missing or outdated, and save does not finish with success
 * until install or update has run. The embedded type skips installation and update with a notice.
 * The tests clear the session whenever they switch the configured database, so that the settings
 * are read again instead of taken from the previous request.
 */
package ch.dunes.vso.configuration.web.actions.database;

import static ch.dunes.vso.configuration.web.TestDatabase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.TestDatabase;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.opensymphony.xwork2.ActionContext;

import org.junit.Test;

public class DatabaseActionTest extends ActionTestBase
{
    private static final String URI = "/config_database/Database";

    /**
     * Posts the connection fields of db with the given credentials, so a test can vary only the
     * user or the password while keeping host, port and database.
     */
    private void save(DB_Generic db, String user, String password) throws Exception
    {
        run(URI + "Save_execute.action", "host", db.getHost(), "port", db.getPort(), "database", db.getDatabase(),
                "username", user, "password", password);
    }

    /**
     * Compares the result and the message list in one string, so a failure shows both. It expects
     * exactly one message, for example "error [warning: ...]".
     */
    private void assertOutcome(String expected, String level, String key)
    {
        assertEquals(expected + " [" + text(level, key) + "]", result + " " + messages());
    }

    /**
     * Runs the show action and returns its validation errors as a bracketed list, which is "[]"
     * when there are none.
     */
    private String validation() throws Exception
    {
        run(URI + "_execute.action");
        return ((DatabaseAction) action).getValidationErrors().toString();
    }

    @Test
    public void showsTheDatabaseOrTheNotSetPage() throws Exception
    {
        // With no database configured at all, the show action routes to the not-set page.
        assertEquals("notset", run(URI + "_execute.action"));
        for (String type : new String[] { "PostgreSQL", "Embedded" })
        {
            TestDatabase.configure(type);
            // Only the embedded type reports no error here, since a freshly configured server
            // database has no tables yet.
            assertEquals(type.equals("Embedded") ? "[]" : "[error: The database tables are not installed.]", validation());
            assertTrue(((DatabaseAction) action).getDbMessage().startsWith(type));
        }
    }

    @Test
    public void switchesTheType() throws Exception
    {
        assertEquals("success", run(URI + "Change_execute.action", "currentDB", "MySQL"));
        // The change action leaves dbMessage on the value stack, where the page reads it.
        assertTrue(ActionContext.getContext().getValueStack().findString("dbMessage").startsWith("MySQL"));
    }

    @Test
    public void savesThenInstallsButNotTheEmbeddedDatabase() throws Exception
    {
        for (String type : TestDatabase.SERVERS)
        {
            DB_Generic db = TestDatabase.configure(type);
            session.clear();
            save(db, db.getUsername(), db.getPassword());
            // The first save of each server type returns error with a warning that the tables must
            // be installed. After install, the same save succeeds.
            assertOutcome("error", "warning", "database.save.need.install");
            run(URI + "Install_execute.action");
            assertOutcome("success", "notice", "database.install.success");
            save(db, db.getUsername(), db.getPassword());
            assertOutcome("success", "notice", "database.save.success");
        }
        run(URI + "Change_execute.action", "currentDB", "Embedded");
        // For the embedded type, save succeeds without any parameters, and install is refused with
        // a notice instead of an error message.
        assertEquals("success", run(URI + "Save_execute.action"));
        assertEquals("[]", validation());
        run(URI + "Install_execute.action");
        assertOutcome("error", "notice", "database.embedded.db.install");
    }

    @Test
    public void refusesAmpersandLessThanAndBadPassword() throws Exception
    {
        DB_Generic db = TestDatabase.install("PostgreSQL");
        // Both & and < are refused with the same input error, before the wrong-password case that
        // actually reaches the database.
        save(db, db.getUsername(), "a&b");
        assertOutcome("error", "error", "database.input.text.error");
        save(db, "a<b", db.getPassword());
        assertOutcome("error", "error", "database.input.text.error");
        save(db, db.getUsername(), "wrong");
        assertOutcome("error", "error", "database.save.failure");
        // After the failed save, both the show action and the install action report the database's
        // authentication failure.
        assertTrue(validation().contains("authentication failed"));
        assertEquals("error", run(URI + "Install_execute.action"));
        assertTrue(messages().get(0).contains("authentication failed"));
    }

    @Test
    public void updatesAnOlderSchema() throws Exception
    {
        DB_Generic db = TestDatabase.install("PostgreSQL");
        // Dropping a table and setting the recorded version to 1 makes the schema look like
        // version 1, which validation reports as needing an update to version 2.
        db.execute("DROP TABLE server_cluster_node");
        db.execute("UPDATE server_version SET version = ?", 1);
        assertEquals("[error: The database tables are of version 1 and must be updated to version 2.]", validation());
        save(db, db.getUsername(), db.getPassword());
        assertOutcome("error", "warning", "database.save.need.update");
        run(URI + "Update_execute.action");
        assertOutcome("success", "notice", "database.update.success");
        assertEquals("[]", validation());
        TestDatabase.configure("Embedded");
        session.clear();
        // The embedded type refuses update with a notice, just as it refuses install.
        run(URI + "Update_execute.action");
        assertOutcome("error", "notice", "database.embedded.db.update");
    }
}
