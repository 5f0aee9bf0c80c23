/*
 * Holds the LDAP settings behind the configuration pages and checks them against the directory.
 * readProperties and writeProperties map the fields to the properties file, decrypting and
 * encrypting the bind password on the way. updateURL derives ldapUrl from host, port and SSL, and
 * it runs again before every directory call so that edits take effect. Validation and the test
 * login both open a JNDI context for the bind user through connect and close it afterwards. Saving
 * also records LDAP as the default authentication mode.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.Holder;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.ldap.LdapElementChooser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang.math.NumberUtils;

/**
 * The LDAP authentication settings, kept in conf/ldap.properties of the install folder (the
 * password encrypted), and the checks that reach the directory through JNDI.
 */
public class Config_Authentication extends BaseConfig_Authentication
{
    private static final long serialVersionUID = 1L;

    public static final String ACTIVE_DIRECTORY = "ActiveDirectory";

    private String primaryLdapHost;
    private String secondaryLdapHost;
    private String ldapPort;
    private boolean sslBox;
    private boolean gcBox;
    private String ldapRoot;
    private String ldapUsername;
    private String ldapPassword;
    /**
     * The encrypted password sent back by the form; only getEncPassword and its setter use it.
     */
    private String encPassword;
    private String ldapUserLookupBase;
    private String ldapGroupLookupBase;
    private String vSOAdmin;
    private String ldapSoftware;
    private String ldapTimeout;
    private boolean derefBox;
    private boolean filterBox;
    private String ldapUrl;

    public Config_Authentication() throws IOException
    {
        loadFromStream(null);
    }

    @Override
    protected String getFileName()
    {
        return "conf/ldap.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        primaryLdapHost = p.getProperty("host.primary", "");
        secondaryLdapHost = p.getProperty("host.secondary", "");
        // The defaults are the plain LDAP port and a 20-second timeout. A boolean whose key is
        // missing parses as false, except filter, which defaults to true.
        ldapPort = p.getProperty("port", "389");
        sslBox = Boolean.parseBoolean(p.getProperty("ssl"));
        gcBox = Boolean.parseBoolean(p.getProperty("gc"));
        ldapRoot = p.getProperty("root", "");
        ldapUsername = p.getProperty("username", "");
        ldapUserLookupBase = p.getProperty("base.user", "");
        ldapGroupLookupBase = p.getProperty("base.group", "");
        vSOAdmin = p.getProperty("admin.group", "");
        ldapSoftware = p.getProperty("software", "OpenLDAP");
        ldapTimeout = p.getProperty("timeout", "20");
        derefBox = Boolean.parseBoolean(p.getProperty("deref"));
        filterBox = Boolean.parseBoolean(p.getProperty("filter", "true"));
        try
        {
            String pw = p.getProperty("password", "");
            // An empty stored value means no password and is never passed to decrypt.
            ldapPassword = pw.length() == 0 ? "" : EncryptHelper.decrypt(pw);
        } catch (Exception e)
        {
            // readProperties declares no checked exception, so a decrypt failure is rethrown
            // unchecked with its cause kept.
            throw new IllegalStateException("Cannot decrypt the LDAP password: " + e.getMessage(), e);
        }
        // Rebuilt here so that ldapUrl matches the fields just read.
        updateURL();
    }

    @Override
    protected void writeProperties(Properties p)
    {
        p.setProperty("host.primary", primaryLdapHost);
        p.setProperty("host.secondary", secondaryLdapHost);
        p.setProperty("port", ldapPort);
        p.setProperty("ssl", String.valueOf(sslBox));
        p.setProperty("gc", String.valueOf(gcBox));
        p.setProperty("root", ldapRoot);
        p.setProperty("username", ldapUsername);
        p.setProperty("base.user", ldapUserLookupBase);
        p.setProperty("base.group", ldapGroupLookupBase);
        p.setProperty("admin.group", vSOAdmin);
        p.setProperty("software", ldapSoftware);
        p.setProperty("timeout", ldapTimeout);
        p.setProperty("deref", String.valueOf(derefBox));
        p.setProperty("filter", String.valueOf(filterBox));
        try
        {
            // A null or empty password is written as empty, which matches the read side, where an
            // empty value skips decryption.
            p.setProperty("password", ldapPassword == null || ldapPassword.length() == 0 ? "" : EncryptHelper.encrypt(ldapPassword));
        } catch (Exception e)
        {
            throw new IllegalStateException("Cannot encrypt the LDAP password: " + e.getMessage(), e);
        }
    }

    /**
     * Saves the settings and makes LDAP the default authentication mode.
     */
    @Override
    public boolean saveState()
    {
        // The default mode is switched only after the settings themselves are saved. If writing
        // the mode file then fails, false is returned even though the LDAP settings are already
        // written.
        if (!super.saveState())
            return false;
        try
        {
            saveDefaultAuthenticationMode("ldap");
            return true;
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Rebuilds the URL from host, port and SSL; a secondary host is added as a fail-over URL.
     */
    public void updateURL()
    {
        String scheme = sslBox ? "ldaps://" : "ldap://";
        ldapUrl = scheme + primaryLdapHost + ":" + ldapPort;
        // A blank secondary host is ignored, and both hosts share the same scheme and port.
        if (secondaryLdapHost.trim().length() > 0)
            ldapUrl += " " + scheme + secondaryLdapHost + ":" + ldapPort;
    }

    /**
     * Sets the default port of the SSL state: 636 with SSL, else 389 (global catalog: 3269, 3268).
     */
    public void changeSSL()
    {
        // The global catalog flag picks the outer pair and SSL picks within it: GC on with SSL off
        // gives 3268, and both off give 389. Any port typed by hand is overwritten.
        ldapPort = String.valueOf(gcBox ? (sslBox ? 3269 : 3268) : (sslBox ? 636 : 389));
    }

    /**
     * Sets the default port of the global catalog state.
     */
    public void changeGC()
    {
        changeSSL();
    }

    /**
     * Connects to the directory with the bind user and reads the lookup bases and the admin group.
     */
    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        // Refreshed first so that error messages name the URL built from the current fields.
        updateURL();
        // Without a primary host no connection is tried, and only this error is returned.
        if (primaryLdapHost.trim().length() == 0)
        {
            errors.add(ValidationElement.error("No LDAP host is set."));
            return errors;
        }
        DirContext ctx;
        try
        {
            ctx = connect(ldapUsername, ldapPassword);
        } catch (NamingException e)
        {
            // A failed bind stops validation here, because the later checks need the open context.
            errors.add(ValidationElement.error("Cannot connect to " + ldapUrl + " as " + ldapUsername + ": " + reason(e)));
            return errors;
        }
        // Each check adds at most one error, so problems with all three entries can be reported
        // together.
        check(ctx, "user lookup base", ldapUserLookupBase, errors);
        check(ctx, "group lookup base", ldapGroupLookupBase, errors);
        check(ctx, "administrator group", vSOAdmin, errors);
        close(ctx);
        return errors;
    }

    private static void check(DirContext ctx, String what, String dn, List<ValidationElement> errors)
    {
        try
        {
            // A blank DN is reported as unset instead of being sent to the directory. Reading only
            // objectClass proves that the entry exists and that the bind user can see it. A
            // malformed DN already fails in the LdapName constructor with a NamingException, which
            // is caught below.
            if (dn.trim().length() == 0)
                errors.add(ValidationElement.error("The " + what + " is not set."));
            else
                ctx.getAttributes(new LdapName(dn), new String[] { "objectClass" });
        } catch (NamingException e)
        {
            errors.add(ValidationElement.error("The " + what + " " + dn + " cannot be read: " + reason(e)));
        }
    }

    /**
     * Finds the test user (uid, or sAMAccountName for Active Directory) under the user lookup base
     * and binds as that user with the test password.
     */
    @Override
    public String testLogin(Holder<Boolean> success) throws Exception
    {
        // Cleared first so that every early return and every failure path reports no success.
        success.value = false;
        updateURL();
        String user = getTestUsername();
        // With an empty password, the final bind could pass as an unauthenticated bind, which many
        // LDAP servers accept, so it is refused before connecting.
        if (getTestPassword() == null || getTestPassword().length() == 0)
            return "Enter the password of " + user + ".";
        DirContext ctx = null;
        try
        {
            ctx = connect(ldapUsername, ldapPassword);
            // Searches the whole subtree with no count limit and no returned attributes. The
            // timeout is turned into milliseconds, so "20" gives 20000.
            SearchControls sc = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, getLdapTimeoutInt() * 1000, new String[0], false, false);
            String attr = ACTIVE_DIRECTORY.equals(ldapSoftware) ? "sAMAccountName" : "uid";
            // The user name is passed as the filter argument for {0}, which JNDI escapes, instead
            // of being pasted into the filter text.
            NamingEnumeration<SearchResult> en = ctx.search(new LdapName(ldapUserLookupBase), "(" + attr + "={0})", new Object[] { user }, sc);
            if (!en.hasMore())
                return "The user " + user + " was not found under " + ldapUserLookupBase + ".";
            // Only the first match is used.
            String dn = en.next().getNameInNamespace();
            close(ctx);
            // The bind as the found DN with the test password is the actual login test; a wrong
            // password throws and ends in the catch below.
            ctx = connect(dn, getTestPassword());
            success.value = true;
            return "The user " + user + " logged in as " + dn + ".";
        } catch (NamingException e)
        {
            return "The login of " + user + " failed: " + reason(e);
        } finally
        {
            close(ctx);
        }
    }

    private DirContext connect(String user, String password) throws NamingException
    {
        return new InitialDirContext(LdapElementChooser.env(ldapUrl, user, password, derefBox, getLdapTimeoutInt()));
    }

    private static void close(DirContext ctx)
    {
        try
        {
            if (ctx != null)
                ctx.close();
        } catch (NamingException e)
        {
            // nothing left to release
        }
    }

    private static String reason(NamingException e)
    {
        // Adds the root cause text when there is one: "X" with cause "Y" gives "X: Y".
        return e.getRootCause() == null ? e.getMessage() : e.getMessage() + ": " + e.getRootCause().getMessage();
    }

    /**
     * The password for the form: the one submitted encrypted, else the current one encrypted.
     */
    public String getEncPassword() throws Exception
    {
        // When the form sent nothing but a password is stored, the stored one is encrypted for the
        // page; otherwise the submitted value is returned as given.
        if ((encPassword == null || encPassword.length() == 0) && ldapPassword != null && ldapPassword.length() > 0)
            return EncryptHelper.encrypt(ldapPassword);
        return encPassword;
    }

    public void setEncPassword(String s) { encPassword = s; }
    /**
     * commons-lang toInt gives 0 for text that is not a number, and SearchControls treats a time
     * limit of 0 as no limit.
     */
    public int getLdapTimeoutInt() { return NumberUtils.toInt(ldapTimeout.trim()); }
    public String getLdapTimeout() { return ldapTimeout; }
    public void setLdapTimeout(String s) { ldapTimeout = s; }
    public boolean isSslBox() { return sslBox; }
    public void setSslBox(boolean b) { sslBox = b; }
    public boolean isGcBox() { return gcBox; }
    public void setGcBox(boolean b) { gcBox = b; }
    public boolean isDerefBox() { return derefBox; }
    public void setDerefBox(boolean b) { derefBox = b; }
    public boolean isFilterBox() { return filterBox; }
    public void setFilterBox(boolean b) { filterBox = b; }
    public String getLdapPassword() { return ldapPassword; }
    public void setLdapPassword(String s) { ldapPassword = s; }
    public String getPrimaryLdapHost() { return primaryLdapHost; }
    public void setPrimaryLdapHost(String s) { primaryLdapHost = s; }
    public String getSecondaryLdapHost() { return secondaryLdapHost; }
    public void setSecondaryLdapHost(String s) { secondaryLdapHost = s; }
    public String getLdapPort() { return ldapPort; }
    public void setLdapPort(String s) { ldapPort = s; }
    public String getLdapUserLookupBase() { return ldapUserLookupBase; }
    public void setLdapUserLookupBase(String s) { ldapUserLookupBase = s; }
    public String getLdapGroupLookupBase() { return ldapGroupLookupBase; }
    public void setLdapGroupLookupBase(String s) { ldapGroupLookupBase = s; }
    public String getVSOAdmin() { return vSOAdmin; }
    public void setVSOAdmin(String s) { vSOAdmin = s; }
    public String getLdapSoftware() { return ldapSoftware; }
    public void setLdapSoftware(String s) { ldapSoftware = s; }
    public String getLdapUrl() { return ldapUrl; }
    public String getLdapUsername() { return ldapUsername; }
    public void setLdapUsername(String s) { ldapUsername = s; }
    public String getLdapRoot() { return ldapRoot; }
    public void setLdapRoot(String s) { ldapRoot = s; }
}
