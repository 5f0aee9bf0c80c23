/*
 * Two static lookups that keep no state: one walks every network interface, the other turns an
 * address into a name by reverse lookup.
 */
package ch.dunes.util.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The network addresses of this machine and their DNS names.
 */
public class IPHelper
{
    /**
     * The addresses of the interfaces that are up, as text.
     */
    public static String[] getIPAddresses() throws Exception
    {
        List<String> result = new ArrayList<String>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            // Interfaces that are down are skipped; for those that are up, every address is
            // listed, loopback and IPv6 ones included.
            if (ni.isUp())
            {
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                {
                    result.add(a.getHostAddress());
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * The name a reverse lookup gives for the address, or null when none resolves (or for null and
     * the "-1" placeholder).
     */
    public static String getDNSNameForIP(String ip)
    {
        if (ip == null || "-1".equals(ip))
        {
            return null;
        }
        try
        {
            InetAddress a = InetAddress.getByName(ip);
            String name = a.getCanonicalHostName();
            // getCanonicalHostName returns the address text itself when no name can be found, so
            // equal texts are read as no name.
            return name.equals(a.getHostAddress()) ? null : name;
        } catch (UnknownHostException e)
        {
            return null;
        }
    }
}
