package ch.dunes.vso.configuration.web.commons.plugin;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;

import java.util.List;

public class Config_Plugin extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/plugins.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    public void setupPlugins(List<?> elements)
    {
    }
}
