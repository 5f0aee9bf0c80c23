package com.vmware.o11n.security.services;

import java.util.List;

/**
 * Stand-in for the SSO sign-in service: registration of this server, its groups and users.
 */
public interface ISsoAdminService
{
    void createSSOAdminClient(String tokenServiceUrl, String adminUrl, String username, String password) throws Exception;

    void unregisterSSOAdminClient(String tokenServiceUrl, String adminUrl, String username, String password) throws Exception;

    /**
     * The groups (domain\name) whose name contains the filter, ignoring case; all for a null filter.
     */
    List<String> findGroups(String filter) throws Exception;

    boolean login(String username, String password) throws Exception;
}
