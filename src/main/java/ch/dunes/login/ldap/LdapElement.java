/*
 * An immutable value set once in the constructor and only read afterwards; it is Serializable, so
 * it can be kept in serialized state.
 */
package ch.dunes.login.ldap;

import java.io.Serializable;

/**
 * One entry of an LDAP directory: its DN, the value of its RDN and its type (12 domain or OU,
 * 1 group, 2 user).
 */
public class LdapElement implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int GROUP = 1;

    public static final int USER = 2;

    /**
     * The type codes are plain ints, and the constructor checks none of them, so any other number
     * is stored as given.
     */
    public static final int DOMAIN_OR_OU = 12;

    private final String dn;

    private final String name;

    private final int type;

    public LdapElement(String dn, String name, int type)
    {
        this.dn = dn;
        this.name = name;
        this.type = type;
    }

    public String getDn()
    {
        return dn;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }
}
