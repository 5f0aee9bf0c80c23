package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;
import ch.dunes.vso.configuration.web.commons.BaseConfig;

/**
 * Base of the authentication modes: the saved default mode and the test login.
 */
public abstract class BaseConfig_Authentication extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private String testUsername;

    private String testPassword;

    /**
     * The saved default authentication mode; it is a result name of AuthenticationFacadeAction.
     */
    public static String getDefaultAuthenticationMode()
    {
        return "ldap";
    }

    public void saveDefaultAuthenticationMode(String mode) throws Exception
    {
    }

    /**
     * Tries to log the test user in; sets success.value and returns the text to show.
     */
    public abstract String testLogin(Holder<Boolean> success) throws Exception;

    public String getTestUsername()
    {
        return testUsername;
    }

    public void setTestUsername(String testUsername)
    {
        this.testUsername = testUsername;
    }

    public String getTestPassword()
    {
        return testPassword;
    }

    public void setTestPassword(String testPassword)
    {
        this.testPassword = testPassword;
    }
}
