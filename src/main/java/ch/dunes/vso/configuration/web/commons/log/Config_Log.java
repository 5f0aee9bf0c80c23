package ch.dunes.vso.configuration.web.commons.log;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;

import java.io.File;

public class Config_Log extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/log.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    public File createZipFile() throws Exception
    {
        throw new UnsupportedOperationException("not available yet");
    }
}
