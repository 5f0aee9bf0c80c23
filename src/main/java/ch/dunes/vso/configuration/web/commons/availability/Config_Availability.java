package ch.dunes.vso.configuration.web.commons.availability;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;

import com.vmware.o11n.model.server.ServerNode;

import java.util.ArrayList;
import java.util.List;

public class Config_Availability extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/availability.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    private String heartbeatInterval = "5000";
    private String failoverHeartbeats = "12";
    private String activeNodes = "1";

    public List<ServerNode> getStartedClusterNodes() throws Exception
    {
        return new ArrayList<ServerNode>();
    }

    public String getHeartbeatInterval() { return heartbeatInterval; }
    public void setHeartbeatInterval(String v) { heartbeatInterval = v; }
    public String getFailoverHeartbeats() { return failoverHeartbeats; }
    public void setFailoverHeartbeats(String v) { failoverHeartbeats = v; }
    public String getActiveNodes() { return activeNodes; }
    public void setActiveNodes(String v) { activeNodes = v; }
}
