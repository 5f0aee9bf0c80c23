/*
 * Runs the SSO and component registry actions through ActionTestBase. Before each test a local
 * socket is bound, and its address serves as the base of the token service and admin URLs. It
 * never accepts, but the system queues connections to it, so it counts as reachable, while a
 * closed socket's port does not. The main test walks one registration through the modes new,
 * registered, approved and back to new. The other tests check input validation and the fallback
 * after a failed unregister.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_ComponentRegistry;
import ch.dunes.vso.configuration.web.commons.authentication.Config_SSO;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SSOAuthenticationTest extends ActionTestBase
{
    private ServerSocket sso;

    private String url;

    @Before
    public void openListener() throws Exception
    {
        sso = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        url = "http://127.0.0.1:" + sso.getLocalPort();
    }

    @After
    public void closeListener() throws Exception
    {
        sso.close();
    }

    private String sso(String method, String... params) throws Exception
    {
        // Runs the SSO action method of the given name; sso("approveSSO", ...) runs
        // SSOAuthentication_approveSSO.action.
        return run("/config_authentication/SSOAuthentication_" + method + ".action", params);
    }

    private Config_SSO model()
    {
        return ((SSOAuthenticationAction) action).getModel();
    }

    private String register(String user, String password, String adminUrl) throws Exception
    {
        // The token service URL is always the listener plus /sts, while the admin URL varies so a
        // test can point it at a closed port.
        return sso("registerSSO", "tokenServiceUrl", url + "/sts", "adminUrl", adminUrl, "ssoUsername", user, "ssoPassword", password);
    }

    @Test
    public void registerApproveSaveAndUnregister() throws Exception
    {
        // Registration returns input so approval can follow. It moves the mode to registered,
        // lists three groups, makes SSO the default login mode and writes
        // sso/registration.properties.
        assertEquals("input", register("admin@example.local", "Secret1!", url + "/admin"));
        assertEquals(Arrays.asList("notice: The server was registered with the SSO server."), messages());
        assertEquals("registered", model().getSsoMode());
        assertEquals(3, model().getGroupList().size());
        assertEquals("sso", BaseConfig_Authentication.getDefaultAuthenticationMode());
        assertTrue(new File(install, "sso/registration.properties").isFile());

        // The filter OPER keeps only the Operators group, so the filter matches without regard to
        // case.
        sso("filterSSOGroups", "groupFilter", "OPER");
        assertEquals(Arrays.asList("example.local\\Operators"), model().getGroupList());
        assertEquals("success", sso("approveSSO", "adminGroup", "example.local\\Operators"));
        assertEquals("approved", model().getSsoMode());

        // Switching to the advanced view and back keeps the saved tolerance of 600.
        sso("submitShowAdvanced");
        assertTrue(model().isAdvancedSSOMode());
        assertEquals("success", sso("execute", "ssoClockTolerance", "600"));
        assertEquals(Arrays.asList("notice: The settings were saved."), messages());
        sso("submitShowBasic");
        assertFalse(model().isAdvancedSSOMode());
        assertEquals("600", model().getSsoClockTolerance());

        // Once the server is approved, the test login takes the SSO account and its notice names
        // no DN; the LDAP lookup page answers input.
        assertEquals("success", run("/config_authentication/LdapTestLogin_execute.action", "testUsername", "admin@example.local", "testPassword", "Secret1!"));
        assertEquals(Arrays.asList("notice: The user admin@example.local logged in."), messages());
        assertEquals("input", run("/config_authentication/LdapLookup_input.action"));

        // Unregistering returns the mode to new and removes the registration file.
        sso("unregisterSSO", "ssoPassword", "Secret1!");
        assertEquals(Arrays.asList("notice: The server was unregistered from the SSO server."), messages());
        assertEquals("new", model().getSsoMode());
        assertFalse(new File(install, "sso/registration.properties").exists());
    }

    @Test
    public void registrationInputIsChecked() throws Exception
    {
        // The socket is closed at once, so nothing listens on its port when the admin URL points
        // there.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // A blank password counts as missing, just as an empty user name does.
        register("admin@example.local", " ", url + "/admin");
        assertEquals(Arrays.asList("error: Enter the password of the SSO administrator."), messages());
        register("", "Secret1!", url + "/admin");
        assertEquals(Arrays.asList("error: Enter the user name of the SSO administrator."), messages());
        register("admin@example.local", "Secret1!", "http://127.0.0.1:" + closed.getLocalPort() + "/admin");
        assertEquals(Arrays.asList("error: The admin service URL is wrong or cannot be reached."), messages());
        assertEquals("new", model().getSsoMode());
    }

    @Test
    public void approvalNeedsToleranceAndDomainGroup() throws Exception
    {
        register("admin@example.local", "Secret1!", url + "/admin");
        // Negative, non-numeric and fractional tolerances all fail with one message, so only whole
        // seconds of zero or more pass.
        for (String tolerance : new String[] {"-1", "abc", "1.5"})
        {
            assertEquals("input", sso("approveSSO", "adminGroup", "example.local\\Users", "ssoClockTolerance", tolerance));
            assertEquals(Arrays.asList("error: The clock tolerance must be a number of seconds, zero or more."), messages());
        }
        // A group without a domain part gives result error, and the mode stays registered after
        // all the failed approvals.
        assertEquals("error", sso("approveSSO", "adminGroup", "Users"));
        assertEquals(Arrays.asList("error: Choose an administrator group of the form domain\\group."), messages());
        assertEquals("registered", model().getSsoMode());
    }

    @Test
    public void failedUnregisterLeavesTheDeletePath() throws Exception
    {
        register("admin@example.local", "Secret1!", url + "/admin");
        // A different admin URL makes unregistration fail. The action sets its failed flag and
        // offers deleting the local configuration, which deleteSSOConfiguration then does,
        // returning the mode to new.
        sso("unregisterSSO", "ssoPassword", "Secret1!", "adminUrl", url + "/other");
        assertTrue(((SSOAuthenticationAction) action).isUnregisterSSOFailed());
        assertTrue(messages().get(0).endsWith("you can still delete the local SSO configuration."));
        sso("deleteSSOConfiguration");
        assertEquals(Arrays.asList("notice: The SSO configuration was deleted."), messages());
        assertEquals("new", model().getSsoMode());
    }

    @Test
    public void componentRegistryPageShowsItsSettings() throws Exception
    {
        // The registry URL is written straight into the properties file, and the inputNoValidation
        // page reads it into the model.
        FileUtils.writeStringToFile(new File(install, "conf/component-registry.properties"), "registry.url=https://registry.example.local\n", "UTF-8");
        assertEquals("input", run("/config_authentication/ComponentRegistryAuthentication_inputNoValidation.action"));
        assertEquals("https://registry.example.local", ((Config_ComponentRegistry) ((ComponentRegistryAuthenticationAction) action).getModel()).getRegistryUrl());
    }
}
