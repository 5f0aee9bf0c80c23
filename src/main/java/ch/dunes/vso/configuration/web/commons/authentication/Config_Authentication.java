package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;

import java.util.Properties;

/**
 * The LDAP authentication settings.
 */
public class Config_Authentication extends BaseConfig_Authentication
{
    private static final long serialVersionUID = 1L;

    private boolean sslBox;
    private boolean derefBox;
    private boolean filterBox;
    private String encPassword;
    private String ldapPassword;
    private String primaryLdapHost = "";
    private String secondaryLdapHost = "";
    private String ldapUserLookupBase;
    private String ldapGroupLookupBase;
    private String vSOAdmin;
    private String ldapSoftware;
    private String ldapUrl;
    private String ldapUsername;
    private String ldapRoot;

    @Override
    protected String getFileName()
    {
        return "conf/ldap.properties";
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

    public void changeSSL() { }
    public void changeGC() { }
    public void updateURL() { }
    public boolean isSslBox() { return sslBox; }
    public void setSslBox(boolean b) { sslBox = b; }
    public boolean isDerefBox() { return derefBox; }
    public boolean isFilterBox() { return filterBox; }
    public String getEncPassword() { return encPassword; }
    public String getLdapPassword() { return ldapPassword; }
    public void setLdapPassword(String s) { ldapPassword = s; }
    public String getPrimaryLdapHost() { return primaryLdapHost; }
    public String getSecondaryLdapHost() { return secondaryLdapHost; }
    public String getLdapUserLookupBase() { return ldapUserLookupBase; }
    public void setLdapUserLookupBase(String s) { ldapUserLookupBase = s; }
    public String getLdapGroupLookupBase() { return ldapGroupLookupBase; }
    public void setLdapGroupLookupBase(String s) { ldapGroupLookupBase = s; }
    public String getVSOAdmin() { return vSOAdmin; }
    public void setVSOAdmin(String s) { vSOAdmin = s; }
    public String getLdapSoftware() { return ldapSoftware; }
    public String getLdapUrl() { return ldapUrl; }
    public String getLdapUsername() { return ldapUsername; }
    public String getLdapRoot() { return ldapRoot; }
    public int getLdapTimeoutInt() { return 0; }
}
