package com.vmware.o11n.security.util;

import com.vmware.o11n.security.services.SsoStandIn;

/**
 * Stand-in for the SSO sign-in service's locator: hands out the one stand-in service.
 */
public class SharedBootstrap
{
    private static final SsoStandIn SERVICE = new SsoStandIn();

    public static Object getBean(Class<?> type)
    {
        return type.isInstance(SERVICE) ? SERVICE : null;
    }
}
