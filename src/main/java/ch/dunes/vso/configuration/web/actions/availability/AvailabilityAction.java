/*
 * Backs the availability (cluster) settings page. prepare reads the "availability" configuration
 * entry, builds the standalone and cluster choice map, loads the stored settings into the model
 * and checks dependencies. Started cluster nodes are fetched only when no dependency errors were
 * found. input and execute first divert to the embedded-database page ("disabled") or the
 * dependency page ("depends"). Otherwise execute checks the three numeric settings, replacing
 * out-of-range values with defaults, and then saves the model.
 */
package ch.dunes.vso.configuration.web.actions.availability;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.availability.Config_Availability;

import com.opensymphony.xwork2.ModelDriven;
import com.vmware.o11n.model.server.ServerNode;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Availability configuration action.
 */
public class AvailabilityAction extends BaseAction implements ModelDriven<Config_Availability> {
    
    private static Logger log = LoggerFactory.getLogger(AvailabilityAction.class);
    private static final String AVAIL_CLUSTER_FAILOVER_HEARTBEATS_ERROR = "availability.cluster.failover.heartbeats.error";
    private static final String AVAIL_CLUSTER_HEARTBEAT_INTERVAL_ERROR = "availability.cluster.heartbeat.interval.error";
    private static final String AVAIL_CLUSTER_ACTIVE_NODES_ERROR = "availability.cluster.active.nodes.error";
    private static final String AVAIL_CLUSTER_SERVER_MODE_CLUSTER = "availability.cluster.server.mode.cluster";
    private static final String AVAIL_CLUSTER_SERVER_MODE_STANDALONE = "availability.cluster.server.mode.standalone";
    private static final String AVAIL_CLUSTER_SAVE_SUCCESS = "availability.cluster.save.success";
    private static final long serialVersionUID = 1L;
    /**
     * Model returned by getModel, bound to the page form and saved by execute; it is set in
     * prepare.
     */
    private Config_Availability ca = null;
    /**
     * Server mode options for the page, keyed by the integers put in prepare, each holding a mode
     * key and its localized label.
     */
    private HashMap<Integer,ListObject> clusterMap;
    private List<ServerNode> clusterNodes;

    private List<ConfigurationEntry> dependencyErrors;

    @Override
    public void prepare() throws Exception {
        super.prepare();
        VSOConfiguration vc = getConfig();
        /* -- Retrieve AVAILABILITY settings from configuration file -- */
        ConfigurationEntry ce = vc.getConfigurationEntry("availability");
        // Assumes the element stored under "availability" is a Config_Availability; any other type
        // fails the cast.
        ca = (Config_Availability) ce.getConfigElement();
        /* -- Instantiate a MAP contains all the options for vCenter Orchestrator Server mode: Standalone and Cluster -- */
        this.clusterMap  = new HashMap<Integer,ListObject>();
        this.clusterMap.put(1, new ListObject ("standalone",getText(AVAIL_CLUSTER_SERVER_MODE_STANDALONE)));
        this.clusterMap.put(3, new ListObject ("cluster",getText(AVAIL_CLUSTER_SERVER_MODE_CLUSTER)));
        /* -- Load the stored availability settings into the form model -- */
        ca.loadFromStream(null);
        /*Verify if the current configuration has dependencies */
        this.dependencyErrors = checkDependencies(ce);
        // When dependencies are missing, clusterNodes is not fetched and stays at its previous
        // value.
        if( dependencyErrors == null || dependencyErrors.size() == 0) {
            /* -- Retrieve the list of started nodes in the cluster-- */
            this.setClusterNodes(this.ca.getStartedClusterNodes());
        }
        setHasTabs(false);
    }

    @Override
    public String input() throws Exception {
        // The embedded-database check comes before the dependency check, so it wins when both
        // apply.
        if(this.isEmbeddedDatabaseSelected()) {
            this.setTemplatePath("/WEB-INF/pages", "not_applicable_embedded_db.jsp");
            return "disabled";
        }  
        if(this.dependencyErrors != null && this.dependencyErrors.size() > 0) {
            this.setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
        return super.input();
    }

    @Override
    public String execute() throws Exception {
        log.debug("Executing ClusterConfigAction...");
        if(this.isEmbeddedDatabaseSelected()) {
            this.setTemplatePath("/WEB-INF/pages", "not_applicable_embedded_db.jsp");
            return "disabled";
        }  
        if(this.dependencyErrors != null && this.dependencyErrors.size() > 0) {
            this.setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
        // The save runs whether or not validation passed, so invalid values are saved as their
        // defaults. For example, a heartbeat interval of "500" gives a warning, becomes "5000", is
        // saved, and "success" is returned without the success notice.
        if (areConfigurationsValid()) {
            this.addMessage(Message.NOTICE, getText(AVAIL_CLUSTER_SAVE_SUCCESS));
        }
        if(ca.saveState()) {
            return "success";
        }
        return "error";
    }

    public List<ConfigurationEntry> getDependencyErrors() {
        return dependencyErrors;
    }

    @Override
    public Config_Availability getModel() {
        return ca;  
    }

    public HashMap<Integer, ListObject> getClusterMap() {
        return clusterMap;
    }

    public void setClusterMap(HashMap<Integer, ListObject> clusterMap) {
        this.clusterMap = clusterMap;
    }

    /**
     * Each of the three fields is checked independently, so every failing field gets its own
     * warning. Unparsable text leaves the value at -1, which is below every minimum. For example,
     * "abc" for active nodes becomes -1, is below 1, and is replaced with "1".
     */
    private boolean areConfigurationsValid() {
        boolean isValid = true;
        final int minHeartbeartInterval = 1000; // ms
        final int defaultHeartbeatInterval = 5000; // ms
        String heartBeatStr = ca.getHeartbeatInterval();
        int heartbeatInterval = -1;
        final int minFailoverHeartbeats = 1;
        final int defaultFailoverHeartbeats = 12; // * 5sec = 1min
        final int minActiveNodesEnabled = 1;
        final int defaultActiveNodesEnabled = 1;
        try {
            // A null string also raises NumberFormatException here, so it is treated like
            // unparsable text.
            heartbeatInterval = Integer.parseInt(heartBeatStr);
        } catch (NumberFormatException ex) {
            log.error("Invalid heart beat interval: {}", heartBeatStr);
        }
        if (heartbeatInterval < minHeartbeartInterval) {
            this.addMessage(Message.WARNING, getText(AVAIL_CLUSTER_HEARTBEAT_INTERVAL_ERROR) + " " + minHeartbeartInterval);
            ca.setHeartbeatInterval(String.valueOf(defaultHeartbeatInterval));
            isValid = false;
        }
        String failoverHeartbeatsStr = ca.getFailoverHeartbeats();
        int failoverHeartbeats = -1;
        try {
            failoverHeartbeats = Integer.parseInt(failoverHeartbeatsStr);
        } catch (NumberFormatException ex) {
            log.error("Invalid number of failover heartbeats: {}", failoverHeartbeatsStr);
        }

        if (failoverHeartbeats < minFailoverHeartbeats) {
            this.addMessage(Message.WARNING, getText(AVAIL_CLUSTER_FAILOVER_HEARTBEATS_ERROR) + " " + minFailoverHeartbeats);
            ca.setFailoverHeartbeats(String.valueOf(defaultFailoverHeartbeats));
            isValid = false;
        }
        String activeNodesStr = ca.getActiveNodes();
        int activeNodes = -1;
        try {
            activeNodes = Integer.parseInt(activeNodesStr);
        } catch (NumberFormatException ex) {
            log.error("Invalid number of actice nodes: {}", activeNodesStr);
        }

        if (activeNodes < minActiveNodesEnabled) {
            this.addMessage(Message.WARNING, getText(AVAIL_CLUSTER_ACTIVE_NODES_ERROR) + " " + minActiveNodesEnabled);
            ca.setActiveNodes(String.valueOf(defaultActiveNodesEnabled));
            isValid = false;
        }
        return isValid;
    }

    public void setClusterNodes(List<ServerNode> clusterNodes) {
        this.clusterNodes = clusterNodes;
    }

    public List<ServerNode> getClusterNodes() {
        return clusterNodes;
    }

    /**
     * Inner key and label pair used as an entry in the server mode map.
     */
    public class ListObject {
        private String key;
        private String label;
        public ListObject(String key, String label) {
            super();
            this.key = key;
            this.label = label;
        }
        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
        public String getLabel() {
            return label;
        }
        public void setLabel(String label) {
            this.label = label;
        }
    }
}
