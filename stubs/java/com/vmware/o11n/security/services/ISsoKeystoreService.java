package com.vmware.o11n.security.services;

/**
 * Stand-in for the SSO sign-in service: its key store cache.
 */
public interface ISsoKeystoreService
{
    void deleteAndFlushKeystoreCache();
}
