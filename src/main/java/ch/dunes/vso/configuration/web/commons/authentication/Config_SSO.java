/*
 * Holds the SSO settings behind the configuration pages, reads and writes them as sso.*
 * properties, and checks that registration and approval are done. The mode string moves through
 * new, registered and approved, and validation accepts only approved. The group search and the
 * test login go to the ISsoAdminService bean, which is fetched from SharedBootstrap on every use.
 * initGroupList refills the list that getGroupList hands to the page, using the filter text set
 * beforehand.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.math.NumberUtils;

/**
 * The SSO authentication settings, kept in conf/sso.properties; mode new, registered (with the SSO
 * server) or approved (an administrator group chosen).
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
    private String groupFilter;
    /**
     * Filled only by initGroupList; the getter returns this list itself.
     */
    private ArrayList<String> groupList = new ArrayList<String>();

    public Config_SSO() throws IOException
    {
        loadFromStream(null);
    }

    @Override
    protected String getFileName()
    {
        return "conf/sso.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        tokenServiceUrl = p.getProperty("sso.token-service-url", "");
        adminUrl = p.getProperty("sso.admin-url", "");
        ssoUsername = p.getProperty("sso.user", "");
        ssoPassword = p.getProperty("sso.password", "");
        // A missing mode means a server not yet registered; the clock tolerance defaults to 300
        // seconds.
        ssoMode = p.getProperty("sso.mode", "new");
        adminGroup = p.getProperty("sso.admin-group", "");
        ssoClockTolerance = p.getProperty("sso.clock-tolerance", "300");
        advancedSSOMode = Boolean.parseBoolean(p.getProperty("sso.advanced", "false"));
    }

    @Override
    protected void writeProperties(Properties p)
    {
        // values and keys are parallel arrays: the value at index i is stored under "sso." plus
        // keys[i], so both arrays must keep the same order and length.
        String[] values = {tokenServiceUrl, adminUrl, ssoUsername, ssoPassword, ssoMode, adminGroup, ssoClockTolerance};
        String[] keys = {"token-service-url", "admin-url", "user", "password", "mode", "admin-group", "clock-tolerance"};
        for (int i = 0; i < keys.length; i++)
        {
            // Properties rejects null values, so unset fields are written as empty strings.
            p.setProperty("sso." + keys[i], values[i] == null ? "" : values[i]);
        }
        // The one boolean is written outside the loop, as "true" or "false".
        p.setProperty("sso.advanced", String.valueOf(advancedSSOMode));
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        // The two mode errors exclude each other. "new" asks for registration, and any other mode
        // except "approved", such as "registered", asks for approval.
        if ("new".equals(ssoMode))
        {
            errors.add(ValidationElement.error("Register this server with the SSO server."));
        } else if (!"approved".equals(ssoMode))
        {
            errors.add(ValidationElement.error("Choose and approve an administrator group."));
        }
        // isDigits accepts only unsigned digits: "300" and "0" pass, while "", "-5" and "1.5"
        // fail.
        if (!NumberUtils.isDigits(ssoClockTolerance))
        {
            errors.add(ValidationElement.error("The clock tolerance must be a number of seconds, zero or more."));
        }
        return errors;
    }

    private static ISsoAdminService service()
    {
        return (ISsoAdminService) SharedBootstrap.getBean(ISsoAdminService.class);
    }

    /**
     * Loads the SSO groups that match the filter text; false when the SSO server cannot answer.
     */
    public boolean initGroupList()
    {
        // Replaced before the lookup so that a failed search leaves an empty list instead of stale
        // results.
        groupList = new ArrayList<String>();
        try
        {
            groupList.addAll(service().findGroups(groupFilter));
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public String testLogin(Holder<Boolean> success) throws Exception
    {
        // The service login decides the whole test; no exception is caught here.
        success.value = service().login(getTestUsername(), getTestPassword());
        return "The user " + getTestUsername() + (success.value ? " logged in." : " could not log in: wrong user name or password.");
    }

    public String getSsoClockTolerance() { return ssoClockTolerance; }
    public void setSsoClockTolerance(String s) { ssoClockTolerance = s; }
    public String getAdminGroup() { return adminGroup; }
    public void setAdminGroup(String s) { adminGroup = s; }
    public String getSsoMode() { return ssoMode; }
    public void setSsoMode(String s) { ssoMode = s; }
    public String getSsoPassword() { return ssoPassword; }
    public void setSsoPassword(String s) { ssoPassword = s; }
    public String getSsoUsername() { return ssoUsername; }
    public void setSsoUsername(String s) { ssoUsername = s; }
    public String getAdminUrl() { return adminUrl; }
    public void setAdminUrl(String s) { adminUrl = s; }
    public String getTokenServiceUrl() { return tokenServiceUrl; }
    public void setTokenServiceUrl(String s) { tokenServiceUrl = s; }
    public boolean isAdvancedSSOMode() { return advancedSSOMode; }
    public void setAdvancedSSOMode(boolean b) { advancedSSOMode = b; }
    public String getGroupFilter() { return groupFilter; }
    public void setGroupFilter(String s) { groupFilter = s; }
    public List<String> getGroupList() { return groupList; }
}
