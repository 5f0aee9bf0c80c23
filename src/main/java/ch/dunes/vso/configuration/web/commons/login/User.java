/*
 * Holds the name of one user of the configuration pages; the name is set once and never changes.
 */
package ch.dunes.vso.configuration.web.commons.login;

/**
 * A user of the configuration pages.
 */
public class User
{
    private final String username;

    public User(String username)
    {
        this.username = username;
    }

    public String getUsername()
    {
        return username;
    }
}
