package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;


public class Config_Database extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/database.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    private final DBFactory factory = new DBFactory();
    private DB_Generic currentDB;

    public DBFactory getDBFactory() { return factory; }
    public DB_Generic getCurrentDB() { return currentDB; }
    public void setCurrentDB(DB_Generic db) { currentDB = db; }
}
