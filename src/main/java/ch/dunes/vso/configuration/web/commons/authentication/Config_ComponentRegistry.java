package ch.dunes.vso.configuration.web.commons.authentication;

import java.io.IOException;

/**
 * The component registry authentication settings.
 */
public class Config_ComponentRegistry
{
    public Config_ComponentRegistry() throws IOException
    {
    }
}
