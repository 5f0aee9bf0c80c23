package ch.dunes.vso.configuration.web.commons.services;

/**
 * Drives the services of this machine.
 */
public class ServiceManager
{
    public void restartWebserver() throws Exception
    {
        throw new UnsupportedOperationException("not available yet");
    }
}
