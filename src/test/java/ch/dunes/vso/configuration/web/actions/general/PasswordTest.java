/*
 * Tests password handling three ways: the change action's checks, the strength validator on its
 * own, and the forced change triggered by the shipped users file. The change action reports only
 * the first failing field check and returns input, but it reports every strength violation at
 * once. Success is confirmed by authenticating through UserFactory. A second forced change fails
 * because the current password no longer matches the one it expects.
 */
package ch.dunes.vso.configuration.web.actions.general;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.commons.login.UserFactory;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class PasswordTest extends ActionTestBase
{
    /**
     * Every refused change returns input, and the message list is returned for comparison.
     */
    private List<String> change(String old, String pw, String confirmation) throws Exception
    {
        assertEquals("input", run("/config_general/ChangePassword_execute.action", "oldPassword", old, "newPassword", pw,
                "newPasswordConfirmation", confirmation));
        return messages();
    }

    @Test
    public void changeChecksRunInOrder() throws Exception
    {
        assertEquals(asList("error: Enter the current password."), change("", "", ""));
        assertEquals(asList("error: The current password is wrong."), change("wrong", "", ""));
        // The checks run in order: with a correct current password, an empty new password is
        // reported before the mismatching confirmation.
        assertEquals(asList("error: Enter the new password."), change("Secret-12", "", "x"));
        assertEquals(asList("error: Confirm the new password."), change("Secret-12", "x", ""));
        assertEquals(asList("error: The new password and its confirmation differ."), change("Secret-12", "x", "y"));
        // Once the fields agree, the strength rules apply. This value has a special character and
        // lowercase letters but no digit and no uppercase letter, which gives exactly those two
        // errors in the validator's order.
        assertEquals(asList("error: Password must contain at least one digit", "error: Password must contain at least one uppercase letter"),
                change("Secret-12", "secret-pw", "secret-pw"));
        assertEquals("success", run("/config_general/ChangePassword_execute.action", "oldPassword", "Secret-12", "newPassword", "Other-123",
                "newPasswordConfirmation", "Other-123"));
        assertEquals("admin", UserFactory.getFactory().authenticate("admin", "Other-123").getUsername());
    }

    @Test
    public void strengthRulesAllReported() throws Exception
    {
        // null produces a single too-short violation, instead of the full list of five that the
        // empty string produces.
        assertEquals(asList("Password is too short"), violations(null));
        assertEquals(asList("Password must be at least 8 characters long", "Password must contain at least one digit",
                "Password must contain at least one special character", "Password must contain at least one uppercase letter",
                "Password must contain at least one lowercase letter"), violations(""));
        assertNull(violations("Secret-12"));
    }

    /**
     * Returns null when the validator accepts the password, and otherwise the violation list
     * carried by WeakPasswordException.
     */
    private List<String> violations(String pw) throws Exception
    {
        try
        {
            new PasswordStregthValidatorImpl().validateStregth(pw);
            return null;
        } catch (WeakPasswordException e)
        {
            return e.getViolations();
        }
    }

    @Test
    public void theDefaultPasswordLeadsToItsForcedChangeWhichReplacesItOnce() throws Exception
    {
        // Copying the shipped users file restores its stored credentials, which makes the general
        // page route to forceChangePassword.
        FileUtils.copyFile(new File("src/main/install/users.properties"), new File(install, "users.properties"));
        assertEquals("forceChangePassword", run("/config_general/General_execute.action"));
        String force = "/config_general/ForceChangePassword_execute.action";
        assertEquals("success", run(force, "newPassword", "Secret-12", "newPasswordConfirmation", "Secret-12"));
        assertEquals(asList("notice: The password was changed."), messages());
        assertEquals("admin", UserFactory.getFactory().authenticate("admin", "Secret-12").getUsername());
        // The password from the shipped file no longer authenticates.
        assertNull(UserFactory.getFactory().authenticate("admin", "vmware"));
        assertEquals("success", run("/config_general/General_execute.action"));

        // A second forced change is refused with an action error naming the user.
        assertEquals("input", run(force, "newPassword", "Other-123", "newPasswordConfirmation", "Other-123"));
        assertEquals(asList("The current password of user admin is wrong."), ((ForceChangePasswordAction) action).getActionErrors());
    }
}
