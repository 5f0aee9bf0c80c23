package ch.dunes.vso.configuration.web.commons.ldap;

import ch.dunes.query.DunesQueryResult;

/**
 * Lists the entries of an LDAP directory under a given DN.
 */
public class LdapElementChooser
{
    public LdapElementChooser(String ldapSoftware, String ldapUrl, String username, String password, String root, String query,
            boolean deref, boolean filter, int timeout)
    {
    }

    public DunesQueryResult search(int objectType) throws Exception
    {
        throw new UnsupportedOperationException("not available yet");
    }
}
