/*
 * Drives the availability action through its input and execute URIs against a test database,
 * checking that settings round-trip, that only running cluster nodes are listed, and that invalid
 * numbers fall back to defaults with warnings. It relies on ActionTestBase for run, session,
 * action and messages, and on TestDatabase to install or switch the configured database. The order
 * matters: the page reports a missing dependency until a database is installed, and it is disabled
 * once the embedded database is configured.
 */
package ch.dunes.vso.configuration.web.actions.availability;

import static ch.dunes.vso.configuration.web.TestDatabase.text;
import static org.junit.Assert.assertEquals;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.TestDatabase;
import ch.dunes.vso.configuration.web.commons.availability.Config_Availability;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.vmware.o11n.model.server.ServerNode;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AvailabilityActionTest extends ActionTestBase
{
    private static final String URI = "/config_availability/Availability_";

    /**
     * Clears the session first so the model is reloaded from the stored configuration instead of
     * being reused from the previous request. The four values are joined with spaces into one
     * string that can be compared in a single assertion.
     */
    private String settings() throws Exception
    {
        session.clear();
        assertEquals("input", run(URI + "input.action"));
        Config_Availability ca = ((AvailabilityAction) action).getModel();
        return ca.getServerMode() + " " + ca.getHeartbeatInterval() + " " + ca.getFailoverHeartbeats() + " " + ca.getActiveNodes();
    }

    @Test
    public void showsNodesAndSavesWithDefaultsForInvalidValues() throws Exception
    {
        // Before any database is installed, the input action answers with the dependency result.
        assertEquals("depends", run(URI + "input.action"));
        DB_Generic db = TestDatabase.install("MySQL");
        Timestamp t = new Timestamp(1000000000000L);
        // Two nodes share the same heartbeat, but only the one in state running is expected back
        // from getClusterNodes.
        db.execute("INSERT INTO server_cluster_node (name, state, heartbeat) VALUES (?, ?, ?), (?, ?, ?)", "n1", "running", t, "n2", "stopped", t);
        assertEquals("standalone 5000 12 1", settings());
        List<ServerNode> nodes = ((AvailabilityAction) action).getClusterNodes();
        assertEquals("1 n1 running 1000000000000", nodes.size() + " " + nodes.get(0).getName() + " " + nodes.get(0).getState()
                + " " + nodes.get(0).getLastHeartbeat().getTime());
        assertEquals("success", run(URI + "execute.action", "serverMode", "cluster", "heartbeatInterval", "2000",
                "failoverHeartbeats", "3", "activeNodes", "2"));
        assertEquals(Arrays.asList(text("notice", "availability.cluster.save.success")), messages());
        assertEquals("cluster 2000 3 2", settings());
        // Omitting serverMode keeps cluster. Each rejected field produces its warning with a
        // number appended, and the stored values fall back to 5000, 12 and 1 instead of keeping
        // 2000, 3 and 2.
        assertEquals("success", run(URI + "execute.action", "heartbeatInterval", "500", "failoverHeartbeats", "x", "activeNodes", "0"));
        assertEquals(Arrays.asList(text("warning", "availability.cluster.heartbeat.interval.error") + " 1000",
                text("warning", "availability.cluster.failover.heartbeats.error") + " 1",
                text("warning", "availability.cluster.active.nodes.error") + " 1"), messages());
        assertEquals("cluster 5000 12 1", settings());
        // With the embedded database configured, both input and execute report disabled.
        TestDatabase.configure("Embedded");
        session.clear();
        assertEquals("disabled", run(URI + "input.action"));
        assertEquals("disabled", run(URI + "execute.action"));
    }
}
