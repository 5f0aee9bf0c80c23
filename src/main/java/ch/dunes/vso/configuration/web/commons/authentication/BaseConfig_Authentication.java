package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        Properties p = new Properties();
        File file = VSOPathConstants.getInstallFile(MODE_FILE);
        if (file.isFile())
        {
            InputStream in = new FileInputStream(file);
            try
            {
                p.load(in);
            } finally
            {
                in.close();
            }
        }
        return p.getProperty("mode", "ldap");
    }

    public void saveDefaultAuthenticationMode(String mode) throws IOException
    {
        Properties p = new Properties();
        p.setProperty("mode", mode);
        File file = VSOPathConstants.getInstallFile(MODE_FILE);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try
        {
            p.store(out, null);
        } finally
        {
            out.close();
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
