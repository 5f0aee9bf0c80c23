package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;

import java.util.Properties;

/**
 * The SSO authentication settings.
 */
public class Config_SSO extends BaseConfig_Authentication
{
    private static final long serialVersionUID = 1L;

    private String ssoClockTolerance;
    private String adminGroup;
    private String ssoMode;
    private String ssoPassword;
    private String ssoUsername;
    private String adminUrl;
    private String tokenServiceUrl;
    private boolean advancedSSOMode;

    @Override
    protected String getFileName()
    {
        return "conf/sso.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    @Override
    public String testLogin(Holder<Boolean> success) throws Exception
    {
        success.value = false;
        return "not available yet";
    }

    public boolean initGroupList() { return false; }
    public String getSsoClockTolerance() { return ssoClockTolerance; }
    public String getAdminGroup() { return adminGroup; }
    public String getSsoMode() { return ssoMode; }
    public void setSsoMode(String s) { ssoMode = s; }
    public String getSsoPassword() { return ssoPassword; }
    public String getSsoUsername() { return ssoUsername; }
    public String getAdminUrl() { return adminUrl; }
    public String getTokenServiceUrl() { return tokenServiceUrl; }
    public boolean isAdvancedSSOMode() { return advancedSSOMode; }
    public void setAdvancedSSOMode(boolean b) { advancedSSOMode = b; }
}
