/*
 * Checks the general page's install path and version, and that miscellaneous settings persist. A
 * save reports a notice, and after the session is cleared the page reloads the stored server name
 * and safe mode flag.
 */
package ch.dunes.vso.configuration.web.actions.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.commons.general.Config_General;

import java.util.Arrays;

import org.junit.Test;

public class GeneralActionTest extends ActionTestBase
{
    @Test
    public void showsInstallPathAndVersion() throws Exception
    {
        assertEquals("success", run("/config_general/General_execute.action"));
        GeneralAction general = (GeneralAction) action;
        assertEquals(install.getCanonicalPath(), general.getInstallPath());
        // Only the leading digits.digits are checked, so any suffix after them passes.
        assertTrue(general.getVersionNumber().matches("\\d+\\.\\d+.*"));
    }

    @Test
    public void miscellaneousSettingsAreSavedAndKeptAfterARestart() throws Exception
    {
        assertEquals("success", run("/config_general/Miscellaneous_execute.action", "serverName", "alpha", "safeMode", "true"));
        assertEquals(Arrays.asList("notice: The settings were saved."), messages());

        // Clearing the session forces the model to be read from the stored configuration instead
        // of the previous request.
        session.clear();
        run("/config_general/General_execute.action");
        Config_General settings = ((GeneralAction) action).getModel();
        assertEquals("alpha", settings.getServerName());
        assertTrue(settings.isSafeMode());
    }
}
