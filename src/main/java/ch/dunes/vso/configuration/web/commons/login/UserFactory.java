package ch.dunes.vso.configuration.web.commons.login;

/**
 * The users of the configuration pages.
 */
public class UserFactory
{
    public static UserFactory getFactory() throws Exception
    {
        return new UserFactory();
    }

    public User authenticate(String username, String password)
    {
        return null;
    }

    public User find(String username)
    {
        return null;
    }

    public void changePassword(String username, String oldPassword, String newPassword) throws Exception
    {
        throw new UnsupportedOperationException("not available yet");
    }
}
