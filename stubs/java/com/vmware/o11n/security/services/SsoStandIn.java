package com.vmware.o11n.security.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the SSO sign-in service; it makes no network call. A registration (URLs, user) is
 * recorded in sso/registration.properties of the install folder; users (user.NAME=password) and
 * groups (group.DOMAIN\NAME=members) are read from conf/sso-directory.properties there. Files read
 * are cached until deleteAndFlushKeystoreCache.
 */
public class SsoStandIn implements ISsoAdminService, ISsoKeystoreService
{
    private final Map<File, Properties> cache = new HashMap<File, Properties>();

    private static File file(String name)
    {
        return new File(System.getProperty("ch.dunes.install-path"), name);
    }

    private synchronized Properties read(File f) throws IOException
    {
        Properties p = cache.get(f);
        if (p == null)
        {
            p = new Properties();
            if (f.isFile())
            {
                InputStream in = new FileInputStream(f);
                try
                {
                    p.load(in);
                } finally
                {
                    in.close();
                }
            }
            cache.put(f, p);
        }
        return p;
    }

    public synchronized void createSSOAdminClient(String tokenServiceUrl, String adminUrl, String username, String password)
            throws Exception
    {
        Properties p = new Properties();
        p.setProperty("tokenServiceUrl", tokenServiceUrl);
        p.setProperty("adminUrl", adminUrl);
        p.setProperty("user", username);
        File f = file("sso/registration.properties");
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try
        {
            p.store(out, null);
        } finally
        {
            out.close();
        }
        cache.put(f, p);
    }

    public synchronized void unregisterSSOAdminClient(String tokenServiceUrl, String adminUrl, String username, String password)
            throws Exception
    {
        File f = file("sso/registration.properties");
        Properties p = read(f);
        if (p.isEmpty() || !p.getProperty("tokenServiceUrl").equals(tokenServiceUrl) || !p.getProperty("adminUrl").equals(adminUrl))
        {
            throw new IllegalStateException("This server is not registered at " + adminUrl + ".");
        }
        if (!f.delete())
        {
            throw new IOException("Cannot delete " + f);
        }
        cache.remove(f);
    }

    private Properties directory() throws IOException
    {
        if (read(file("sso/registration.properties")).isEmpty())
        {
            throw new IllegalStateException("This server is not registered with the SSO server.");
        }
        return read(file("conf/sso-directory.properties"));
    }

    public synchronized List<String> findGroups(String filter) throws Exception
    {
        List<String> groups = new ArrayList<String>();
        for (String key : directory().stringPropertyNames())
        {
            String group = key.substring(key.indexOf('.') + 1);
            if (key.startsWith("group.") && (filter == null || group.toLowerCase().contains(filter.toLowerCase())))
            {
                groups.add(group);
            }
        }
        Collections.sort(groups);
        return groups;
    }

    public synchronized boolean login(String username, String password) throws Exception
    {
        String known = directory().getProperty("user." + username);
        return known != null && known.equals(password);
    }

    public synchronized void deleteAndFlushKeystoreCache()
    {
        cache.clear();
    }
}
