package ch.dunes.vso.configuration.web.actions.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.TestDatabase;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.opensymphony.xwork2.ActionContext;

import org.junit.Test;

public class DatabaseActionTest extends ActionTestBase
{
    private static final String URI = "/config_database/Database";

    private String save(DB_Generic db, String user, String password) throws Exception
    {
        return run(URI + "Save_execute.action", "host", db.getHost(), "port", db.getPort(), "database", db.getDatabase(),
                "username", user, "password", password);
    }

    private void assertMessage(String level, String key)
    {
        assertEquals("[" + TestDatabase.text(level, key) + "]", messages().toString());
    }

    private String validation() throws Exception
    {
        run(URI + "_execute.action");
        return ((DatabaseAction) action).getValidationErrors().toString();
    }

    @Test
    public void showsTheConfiguredDatabaseWithItsValidationOrTheNotSetPage() throws Exception
    {
        assertEquals("notset", run(URI + "_execute.action"));
        assertEquals("/WEB-INF/pages/database_not_set.jsp", ((BaseAction) action).getTemplatePath());
        for (String type : TestDatabase.TYPES)
        {
            TestDatabase.configure(type);
            assertEquals(type.equals("Embedded") ? "[]" : "[error: The database tables are not installed.]", validation());
            assertEquals(type, ((DatabaseAction) action).getCurrentDB());
            assertTrue(((DatabaseAction) action).getDbMessage().startsWith(type));
        }
    }

    @Test
    public void switchesToAnotherTypeAndShowsItsForm() throws Exception
    {
        for (String type : TestDatabase.TYPES)
        {
            assertEquals("success", run(URI + "Change_execute.action", "currentDB", type));
            assertEquals(type, ((Config_Database) ((BaseAction) action).getDatabaseConfig().getConfigElement()).getCurrentDB().getDatabaseName());
            assertTrue(ActionContext.getContext().getValueStack().findString("dbMessage").startsWith(type));
        }
    }

    @Test
    public void savesTheSettingsThenSaysWhetherInstallIsNeeded() throws Exception
    {
        for (String type : TestDatabase.SERVERS)
        {
            DB_Generic db = TestDatabase.configure(type);
            session.clear();
            assertEquals("error", save(db, db.getUsername(), db.getPassword()));
            assertMessage("warning", "database.save.need.install");
            db.remoteInstallDb();
            assertEquals("success", save(db, db.getUsername(), db.getPassword()));
            assertMessage("notice", "database.save.success");
        }
        run(URI + "Change_execute.action", "currentDB", "Embedded");
        assertEquals("success", run(URI + "Save_execute.action"));
        assertEquals("[]", validation());
    }

    @Test
    public void refusesAmpersandOrLessThanAndShowsTheDriversMessageForABadPassword() throws Exception
    {
        for (String type : TestDatabase.SERVERS)
        {
            DB_Generic db = TestDatabase.install(type);
            session.clear();
            assertEquals("error", save(db, db.getUsername(), "a&b"));
            assertMessage("error", "database.input.text.error");
            assertEquals("error", save(db, "a<b", db.getPassword()));
            assertMessage("error", "database.input.text.error");
            assertEquals("error", save(db, db.getUsername(), "wrong"));
            assertMessage("error", "database.save.failure");
            String driver = type.equals("MySQL") ? "Access denied for user" : "password authentication failed";
            assertTrue(validation().contains(driver));
            assertEquals("error", run(URI + "Install_execute.action"));
            assertTrue(messages().get(0).contains(driver));
        }
    }

    @Test
    public void installsTheSchemaOnEachServerButNotOnTheEmbeddedDatabase() throws Exception
    {
        for (String type : TestDatabase.SERVERS)
        {
            DB_Generic db = TestDatabase.configure(type);
            session.clear();
            assertEquals("success", run(URI + "Install_execute.action"));
            assertMessage("notice", "database.install.success");
            assertEquals(DB_Generic.SCHEMA_VERSION, db.getSchemaVersion());
            assertEquals("error", run(URI + "Install_execute.action"));
            assertTrue(messages().get(0).matches("error: .*vco_version.* already exists.*"));
        }
        TestDatabase.configure("Embedded");
        session.clear();
        assertEquals("error", run(URI + "Install_execute.action"));
        assertMessage("notice", "database.embedded.db.install");
    }

    @Test
    public void updatesAnOlderSchema() throws Exception
    {
        for (String type : TestDatabase.SERVERS)
        {
            DB_Generic db = TestDatabase.install(type);
            db.execute("DROP TABLE vco_cluster_node");
            db.execute("UPDATE vco_version SET version = ?", 1);
            session.clear();
            assertEquals("[error: The database tables are of version 1 and must be updated to version 2.]", validation());
            assertEquals("error", save(db, db.getUsername(), db.getPassword()));
            assertMessage("warning", "database.save.need.update");
            assertEquals("success", run(URI + "Update_execute.action"));
            assertMessage("notice", "database.update.success");
            assertEquals("[]", TestDatabase.rows(db, "SELECT name FROM vco_cluster_node").toString());
            assertEquals("[]", validation());
        }
        TestDatabase.configure("Embedded");
        session.clear();
        assertEquals("error", run(URI + "Update_execute.action"));
        assertMessage("notice", "database.embedded.db.update");
    }
}
