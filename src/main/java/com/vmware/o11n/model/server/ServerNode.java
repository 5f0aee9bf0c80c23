/*
 * Immutable value holder: the constructor stores the three values and each getter returns its
 * field as is, so the Date passed in is the very object the getter hands back.
 */
package com.vmware.o11n.model.server;

import java.util.Date;

/**
 * One server node of a cluster: its name, its state and the time of its last heartbeat.
 */
public class ServerNode
{
    private final String name;

    private final String state;

    private final Date lastHeartbeat;

    public ServerNode(String name, String state, Date lastHeartbeat)
    {
        this.name = name;
        this.state = state;
        this.lastHeartbeat = lastHeartbeat;
    }

    public String getName()
    {
        return name;
    }

    public String getState()
    {
        return state;
    }

    public Date getLastHeartbeat()
    {
        return lastHeartbeat;
    }
}
