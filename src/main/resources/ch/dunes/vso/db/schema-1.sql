-- Schema version 1: the version table, workflow runs and scheduled tasks with their state.
CREATE TABLE vco_version (version INTEGER NOT NULL);
INSERT INTO vco_version (version) VALUES (1);
CREATE TABLE vco_workflow_run (id VARCHAR(64) NOT NULL PRIMARY KEY, name VARCHAR(255), state VARCHAR(32) NOT NULL);
CREATE TABLE vco_task (id VARCHAR(64) NOT NULL PRIMARY KEY, name VARCHAR(255), state VARCHAR(32) NOT NULL);
