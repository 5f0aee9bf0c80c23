/*
 * Returns a new ServiceManager on each call; it keeps no state, so instances are interchangeable.
 */
package ch.dunes.vso.configuration.web.commons.services;

/**
 * Gives the service manager of this machine.
 */
public class ServiceManagerFactory
{
    public static ServiceManager createServiceManager() throws Exception
    {
        return new ServiceManager();
    }
}
