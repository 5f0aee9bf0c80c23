/*
 * Runs the LDAP authentication actions against an in-memory directory on a free local port. The
 * directory is started once for the class with an extra bind account, and the tests only read it.
 * Each test gets its own install folder from ActionTestBase, so saved settings do not cross tests.
 * form supplies a complete form that points at the directory. Results are read back through the
 * action's model, its messages and the files it writes.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LDAP pages against an in-memory directory loaded from src/test/resources/directory.ldif.
 */
public class LdapAuthenticationTest extends ActionTestBase
{
    private static final String ROOT = "dc=example,dc=com", PEOPLE = "ou=people," + ROOT, GROUPS = "ou=groups," + ROOT;

    private static final String ADMINS = "cn=Config Admins," + GROUPS, A = "/config_authentication/";

    private static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void startDirectory() throws Exception
    {
        InMemoryDirectoryServerConfig c = new InMemoryDirectoryServerConfig(ROOT);
        c.addAdditionalBindCredentials("cn=admin," + ROOT, "secret");
        // Port 0 lets the system choose the port; form reads the actual one through getListenPort.
        c.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        ldap = new InMemoryDirectoryServer(c);
        // The true argument clears the directory before the LDIF file is loaded.
        ldap.importFromLDIF(true, new File("src/test/resources/directory.ldif"));
        ldap.startListening();
    }

    @AfterClass
    public static void stopDirectory()
    {
        ldap.shutDown(true);
    }

    /**
     * The LDAP form as a user fills it in, with the given name, value... pairs changed or added.
     */
    private String[] form(String... extra)
    {
        List<String> f = new ArrayList<String>(Arrays.asList("primaryLdapHost", "127.0.0.1", "secondaryLdapHost", "", "ldapPort",
                "" + ldap.getListenPort(), "ldapRoot", ROOT, "ldapUsername", "cn=admin," + ROOT, "ldapPassword", "secret",
                "ldapUserLookupBase", PEOPLE, "ldapGroupLookupBase", GROUPS, "VSOAdmin", ADMINS, "ldapTimeout", "5"));
        // Each extra pair replaces the value after a matching name or is appended. For example,
        // form("ldapPassword", "", "encPassword", e) empties the plain password and adds the
        // encrypted one.
        for (int i = 0; i < extra.length; i += 2)
        {
            int k = f.indexOf(extra[i]);
            if (k < 0)
                f.addAll(Arrays.asList(extra[i], extra[i + 1]));
            else
                f.set(k + 1, extra[i + 1]);
        }
        return f.toArray(new String[0]);
    }

    private Config_Authentication model()
    {
        return ((AuthenticationAction) action).getModel();
    }

    @Test
    public void facadeOpensThePageOfTheSavedMode() throws Exception
    {
        // With nothing saved, the facade chooses the LDAP page. After the SSO mode is saved it
        // chooses SSO, and saving the LDAP form switches it back.
        assertEquals("ldap", run(A + "AuthenticationFacade_execute.action"));
        new Config_Authentication().saveDefaultAuthenticationMode("sso");
        assertEquals("sso", run(A + "AuthenticationFacade_execute.action"));
        run(A + "Authentication_execute.action", form());
        assertEquals("ldap", run(A + "AuthenticationFacade_execute.action"));
    }

    @Test
    public void togglesChangeTheUrlAndSaveStoresValidatedSettings() throws Exception
    {
        // The SSL toggle rebuilds the URL with ldaps and port 636 for both hosts, separated by a
        // space.
        run(A + "Authentication_sslBoxChanged.action", form("sslBox", "true", "secondaryLdapHost", "backup"));
        assertEquals("ldaps://127.0.0.1:636 ldaps://backup:636", model().getLdapUrl());
        // The global catalog toggle uses port 3268; with the secondary host empty again, only the
        // primary host appears.
        run(A + "Authentication_gcBoxChanged.action", form("gcBox", "true"));
        assertEquals("ldap://127.0.0.1:3268", model().getLdapUrl());

        // A secondary host ending in a dot fails validation with result input, and nothing is
        // written to conf/ldap.properties.
        assertEquals("input", run(A + "Authentication_execute.action", form("secondaryLdapHost", "ldap.example.")));
        assertEquals(Arrays.asList("error: A host name may not end with a dot."), messages());
        assertFalse(new File(install, "conf/ldap.properties").exists());

        String enc = EncryptHelper.encrypt("secret");
        // An empty plain password with an encrypted one is accepted. After the session is cleared,
        // the input page reloads the settings from disk and the model holds the decrypted
        // password.
        assertEquals("success", run(A + "Authentication_execute.action", form("ldapPassword", "", "encPassword", enc)));
        assertEquals(Arrays.asList("notice: The settings were saved."), messages());
        session.clear();
        run(A + "Authentication_input.action");
        assertEquals("secret", model().getLdapPassword());
        assertEquals(ADMINS, model().getVSOAdmin());
        assertEquals(0, ((AuthenticationAction) action).getValidationErrorsSize());

        // An unreadable lookup base is still saved with result success, but the message turns into
        // an error and the validation error carries the directory's code 32.
        assertEquals("success", run(A + "Authentication_execute.action", form("ldapUserLookupBase", "ou=nobody," + ROOT)));
        assertEquals(Arrays.asList("error: The settings were saved but are not valid."), messages());
        assertTrue(((AuthenticationAction) action).getValidationErrors().get(0).toString()
                .startsWith("error: The user lookup base ou=nobody,dc=example,dc=com cannot be read: [LDAP: error code 32 - "));
    }

    private List<String> entries() throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (LdapElement e : ((LdapBrowserAction) action).getLdapElementList())
            names.add(e.getName() + " " + e.getType() + " " + e.getDn());
        // Sorting makes the comparison independent of the order in which the directory returns
        // entries; each entry reads as "name type dn".
        Collections.sort(names);
        return names;
    }

    @Test
    public void browserListsTheDirectoryAndPutsThePickedDnIntoTheField() throws Exception
    {
        String enc = EncryptHelper.encrypt("secret");
        // Browsing the root lists the two organizational units, and browsing the groups unit lists
        // the admin group.
        assertEquals("success", run(A + "LdapBrowser_execute.action", form("ldapPassword", "", "encPassword", enc, "query", ROOT, "objectType", "1")));
        assertEquals(Arrays.asList("groups 12 " + GROUPS, "people 12 " + PEOPLE), entries());
        run(A + "LdapBrowser_execute.action", form("query", GROUPS, "objectType", "1"));
        assertEquals(Arrays.asList("Config Admins 1 " + ADMINS), entries());

        // With no query and paramNameToSet naming ldapUserLookupBase, the warning names PEOPLE,
        // the value that field holds in the form.
        run(A + "LdapBrowser_execute.action", form("paramNameToSet", "ldapUserLookupBase", "objectType", "12"));
        assertEquals(Arrays.asList("warning: No entry was found under " + PEOPLE), messages());
        // A missing base gives result error along with the directory's code 32.
        assertEquals("error", run(A + "LdapBrowser_execute.action", form("query", "ou=missing," + ROOT)));
        assertTrue(messages().get(0).startsWith("error: The directory could not be browsed: [LDAP: error code 32 - "));

        // Choosing a value gives result next and a redirect to fromBrowser with the chosen DN
        // URL-encoded. fromBrowser then fills the admin group, keeps the decrypted password and
        // leaves nothing under LDAP_CONFIG in the session.
        assertEquals("next", run(A + "LdapBrowser_execute.action", form("ldapPassword", "", "encPassword", enc, "VSOAdmin", "", "paramNameToSet",
                "vSOAdmin", "sub", "true", "chosenValue", ADMINS)));
        assertTrue(response.getRedirectedUrl().endsWith("fromBrowser.action?chosenValue=cn%3DConfig+Admins%2Cou%3Dgroups%2Cdc%3Dexample%2Cdc%3Dcom"
                + "&paramNameToSet=vSOAdmin"));
        assertEquals("success", run(A + "Authentication_fromBrowser.action", "chosenValue", ADMINS, "paramNameToSet", "vSOAdmin"));
        assertEquals(ADMINS, model().getVSOAdmin());
        assertEquals("secret", model().getLdapPassword());
        assertEquals(0, ((AuthenticationAction) action).getValidationErrorsSize());
        assertNull(session.get("LDAP_CONFIG"));
    }

    @Test
    public void lookupSettingsAreSaved() throws Exception
    {
        assertEquals("success", run(A + "LdapLookup_execute.action", "ldapUserLookupBase", PEOPLE, "VSOAdmin", ADMINS));
        assertEquals(Arrays.asList("notice: The settings were saved."), messages());
        assertEquals(ADMINS, new Config_Authentication().getVSOAdmin());
    }

    @Test
    public void testLoginSucceedsOrFailsWithTheReason() throws Exception
    {
        run(A + "Authentication_execute.action", form());
        String login = A + "LdapTestLogin_execute.action";
        // Without credentials the test login returns input.
        assertEquals("input", run(login));
        assertEquals("success", run(login, "testUsername", "alice", "testPassword", "alice-pw"));
        assertEquals(Arrays.asList("notice: The user alice logged in as uid=alice," + PEOPLE + "."), messages());
        // A wrong password reports the directory's code 49 with its bind message.
        run(login, "testUsername", "alice", "testPassword", "bad");
        assertEquals(Arrays.asList("error: The login of alice failed: [LDAP: error code 49 - Unable to bind as user 'uid=alice,"
                + PEOPLE + "' because the provided password was incorrect.]"), messages());
        // convert() drops the NUL character of the name the message repeats
        run(login, "testUsername", "bo\0b", "testPassword", "bad");
        assertEquals(Arrays.asList("error: The user bob was not found under " + PEOPLE + "."), messages());
    }
}
