package com.vmware.o11n.model.server;

/**
 * One server node of a cluster.
 */
public class ServerNode
{
}
