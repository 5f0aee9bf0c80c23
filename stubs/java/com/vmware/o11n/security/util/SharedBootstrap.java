package com.vmware.o11n.security.util;

/**
 * Stand-in for the SSO sign-in service's locator.
 */
public class SharedBootstrap
{
    public static Object getBean(Class<?> type)
    {
        return null;
    }
}
