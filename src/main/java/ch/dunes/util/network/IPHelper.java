package ch.dunes.util.network;

/**
 * The network addresses of this machine.
 */
public class IPHelper
{
    public static String[] getIPAddresses() throws Exception
    {
        return new String[0];
    }

    public static String getDNSNameForIP(String ip)
    {
        return null;
    }
}
