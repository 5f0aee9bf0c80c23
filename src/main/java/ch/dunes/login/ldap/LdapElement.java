package ch.dunes.login.ldap;

/**
 * One entry of an LDAP directory.
 */
public class LdapElement
{
}
