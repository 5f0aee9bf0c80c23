/*
 * Gives each authentication mode a test login and a shared default-mode setting. The default mode
 * lives in its own properties file, which the private Mode subclass reads and writes through the
 * base load and save steps. The test user name and password are plain form fields that each
 * subclass's testLogin reads.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;
import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * Base of the authentication modes: the saved default mode and the test login.
 */
public abstract class BaseConfig_Authentication extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    /**
     * The file holding the default authentication mode, relative to the install folder.
     */
    public static final String MODE_FILE = "conf/authentication.properties";

    private String testUsername;

    private String testPassword;

    /**
     * The saved default authentication mode; it is a result name of AuthenticationFacadeAction.
     */
    public static String getDefaultAuthenticationMode() throws IOException
    {
        // A fresh Mode is made on each call, so every call reads the stored value anew.
        Mode m = new Mode();
        m.loadFromStream(null);
        return m.mode;
    }

    public void saveDefaultAuthenticationMode(String mode) throws IOException
    {
        Mode m = new Mode();
        // Only the mode file is written; the settings of this instance are left as they are.
        m.mode = mode;
        m.saveToStream(null);
    }

    /**
     * The file holding the default authentication mode.
     */
    private static class Mode extends BaseConfig
    {
        private static final long serialVersionUID = 1L;

        private String mode;

        @Override
        protected String getFileName()
        {
            return MODE_FILE;
        }

        @Override
        protected void readProperties(Properties p)
        {
            // A missing key yields "ldap", so an install without the file reports LDAP as the
            // default.
            mode = p.getProperty("mode", "ldap");
        }

        @Override
        protected void writeProperties(Properties p)
        {
            p.setProperty("mode", mode);
        }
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
