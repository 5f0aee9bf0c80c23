package ch.dunes.vso.sdk.conf;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the installed plug-ins and the configuration elements they declare.
 */
public class SdkLoader implements Serializable
{
    private static final long serialVersionUID = 1L;

    public List<Object> getAllConfigurationElements()
    {
        return new ArrayList<Object>();
    }

    public void loadConfigurationElements() throws IOException
    {
    }
}
