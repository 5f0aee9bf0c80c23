/*
 * Keeps the cluster settings as strings in a properties file and lists the nodes recorded as
 * running. getStartedClusterNodes loads the configured database through Config_Database, connects
 * with its settings and reads the node table. That method shares nothing with the property fields.
 */
package ch.dunes.vso.configuration.web.commons.availability;

import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;

import com.vmware.o11n.model.server.ServerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The server's availability: standalone or cluster mode, heartbeat interval (ms), heartbeats
 * missed before a failover and active nodes, kept in the install folder; the started nodes come
 * from the cluster node table of the configured database.
 */
public class Config_Availability extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private String serverMode;

    private String heartbeatInterval;

    private String failoverHeartbeats;

    private String activeNodes;

    @Override
    protected String getFileName()
    {
        return "conf/availability.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        serverMode = p.getProperty("server.mode", "standalone");
        // With the defaults, a failover follows 12 missed heartbeats at 5000 ms each, that is, 60
        // seconds of silence.
        heartbeatInterval = p.getProperty("heartbeat.interval", "5000");
        failoverHeartbeats = p.getProperty("failover.heartbeats", "12");
        // A missing mode means standalone with one active node.
        activeNodes = p.getProperty("active.nodes", "1");
    }

    @Override
    protected void writeProperties(Properties p)
    {
        // Values are written as strings exactly as set; none is checked here for being a number.
        p.setProperty("server.mode", serverMode);
        p.setProperty("heartbeat.interval", heartbeatInterval);
        p.setProperty("failover.heartbeats", failoverHeartbeats);
        p.setProperty("active.nodes", activeNodes);
    }

    public List<ServerNode> getStartedClusterNodes() throws Exception
    {
        List<ServerNode> nodes = new ArrayList<ServerNode>();
        // Each call opens a new connection with the stored database settings. try-with-resources
        // closes the statement and the connection, and closing the statement also closes its
        // result set.
        try (Connection c = Config_Database.getConfiguredDB().connect();
                PreparedStatement ps = c.prepareStatement("SELECT name, state, heartbeat FROM server_cluster_node WHERE state = ? ORDER BY name"))
        {
            // Only nodes in the running state are listed, sorted by name.
            ps.setString(1, "running");
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                // The columns map by position to name, state and last heartbeat time.
                nodes.add(new ServerNode(rs.getString(1), rs.getString(2), rs.getTimestamp(3)));
            }
        }
        return nodes;
    }

    public String getServerMode()
    {
        return serverMode;
    }

    public void setServerMode(String serverMode)
    {
        this.serverMode = serverMode;
    }

    public String getHeartbeatInterval()
    {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(String heartbeatInterval)
    {
        this.heartbeatInterval = heartbeatInterval;
    }

    public String getFailoverHeartbeats()
    {
        return failoverHeartbeats;
    }

    public void setFailoverHeartbeats(String failoverHeartbeats)
    {
        this.failoverHeartbeats = failoverHeartbeats;
    }

    public String getActiveNodes()
    {
        return activeNodes;
    }

    public void setActiveNodes(String activeNodes)
    {
        this.activeNodes = activeNodes;
    }
}
