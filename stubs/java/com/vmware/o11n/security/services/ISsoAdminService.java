package com.vmware.o11n.security.services;

/**
 * Stand-in for the SSO sign-in service: registration of this server.
 */
public interface ISsoAdminService
{
    void createSSOAdminClient(String tokenServiceUrl, String adminUrl, String username, String password) throws Exception;

    void unregisterSSOAdminClient(String tokenServiceUrl, String adminUrl, String username, String password) throws Exception;
}
