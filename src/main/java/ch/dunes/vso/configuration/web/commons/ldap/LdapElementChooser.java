/*
 * Lists the entries directly below a DN of an LDAP directory over JNDI. The constructor builds the
 * connection environment once with env and picks the base DN. Each search call opens a new
 * connection, runs a one-level search that returns only objectClass, and sorts each entry with
 * typeOf into domain or OU, group, or user. It collects the entries it keeps, with their DN and
 * last RDN value, into a DunesQueryResult.
 */
package ch.dunes.vso.configuration.web.commons.ldap;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.query.DunesQueryResult;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Lists the entries of an LDAP directory one level under a given DN, through JNDI.
 */
public class LdapElementChooser
{
    private final Hashtable<String, String> env;

    private final String base;

    private final boolean filter;

    private final int timeout;

    public LdapElementChooser(String ldapSoftware, String ldapUrl, String username, String password, String root, String query,
            boolean deref, boolean filter, int timeout)
    {
        this.env = env(ldapUrl, username, password, deref, timeout);
        // A null or blank query falls back to root; otherwise the query itself is the DN searched.
        this.base = query == null || query.trim().length() == 0 ? root : query;
        this.filter = filter;
        this.timeout = timeout;
    }

    /**
     * The JNDI environment of a connection to url, bound as user when one is given.
     */
    public static Hashtable<String, String> env(String url, String user, String password, boolean deref, int timeout)
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        // Alias dereferencing is set to always or never as a whole, with no separate choice for
        // searching and finding.
        env.put("java.naming.ldap.derefAliases", deref ? "always" : "never");
        // timeout is given in seconds and the provider expects milliseconds, so 30 becomes
        // "30000".
        env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(timeout * 1000));
        env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(timeout * 1000));
        // Without a user, no authentication keys are set and the connection binds anonymously.
        // With a user, a null password is sent as empty.
        if (user != null && user.length() > 0)
        {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
        }
        return env;
    }

    /**
     * The entries one level under the query DN; with the filter on, only the domains and OUs
     * (to go down) and the entries of objectType.
     */
    public DunesQueryResult search(int objectType) throws Exception
    {
        DunesQueryResult result = new DunesQueryResult();
        DirContext ctx = new InitialDirContext(env);
        try
        {
            // A count limit of 0 means no limit, the time limit reuses timeout in milliseconds,
            // and only objectClass is fetched, with no returned objects and no link dereferencing.
            SearchControls sc = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, timeout * 1000, new String[] { "objectClass" }, false, false);
            // A malformed base makes LdapName throw before any search is run.
            NamingEnumeration<SearchResult> en = ctx.search(new LdapName(base), "(objectClass=*)", sc);
            while (en.hasMore())
            {
                SearchResult r = en.next();
                int type = typeOf(r.getAttributes().get("objectClass"));
                // With the filter on, an entry is kept only when its type shares a bit with the
                // requested types or with DOMAIN_OR_OU, so containers stay listed for going down.
                if (!filter || (type & (objectType | LdapElement.DOMAIN_OR_OU)) != 0)
                {
                    LdapName dn = new LdapName(r.getNameInNamespace());
                    // LdapName numbers RDNs from the right, so index size - 1 is the leftmost one;
                    // "ou=Sales,dc=corp" shows "Sales".
                    result.getElements().add(new LdapElement(dn.toString(), dn.getRdn(dn.size() - 1).getValue().toString(), type));
                }
            }
        } finally
        {
            // Closing in finally releases the connection even when the search or a name parse
            // throws.
            ctx.close();
        }
        return result;
    }

    /**
     * Object classes are compared in lower case as whole names. A container class returns at once,
     * so it wins over any group class. Otherwise any group class gives GROUP, and everything else,
     * including a missing attribute, stays USER.
     */
    private static int typeOf(Attribute objectClasses) throws NamingException
    {
        int type = LdapElement.USER;
        for (int i = 0; objectClasses != null && i < objectClasses.size(); i++)
        {
            String oc = objectClasses.get(i).toString().toLowerCase();
            if (oc.matches("domain|dcobject|organization|organizationalunit|container|builtindomain"))
                return LdapElement.DOMAIN_OR_OU;
            if (oc.matches("group|groupofnames|groupofuniquenames|posixgroup"))
                type = LdapElement.GROUP;
        }
        return type;
    }
}
