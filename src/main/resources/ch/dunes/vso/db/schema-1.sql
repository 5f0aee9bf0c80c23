-- Schema version 1: the version table, workflow runs and scheduled tasks with their state.
CREATE TABLE server_version (version INTEGER NOT NULL);
INSERT INTO server_version (version) VALUES (1);
CREATE TABLE server_workflow_run (id VARCHAR(64) NOT NULL PRIMARY KEY, name VARCHAR(255), state VARCHAR(32) NOT NULL);
CREATE TABLE server_task (id VARCHAR(64) NOT NULL PRIMARY KEY, name VARCHAR(255), state VARCHAR(32) NOT NULL);
