-- Schema version 2: the cluster nodes with their state and last heartbeat.
CREATE TABLE server_cluster_node (name VARCHAR(255) NOT NULL PRIMARY KEY, state VARCHAR(32) NOT NULL, heartbeat TIMESTAMP NULL);
UPDATE server_version SET version = 2;
