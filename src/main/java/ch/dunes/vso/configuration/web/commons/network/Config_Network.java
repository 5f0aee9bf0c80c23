package ch.dunes.vso.configuration.web.commons.network;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;

import java.io.File;
import java.security.cert.Certificate;

public class Config_Network extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/network.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    private String adresseIp;
    private String dnsName;
    private String newRemoteUrl;
    private String httpPort = "8280";

    public String getAdresseIp() { return adresseIp; }
    public void setIpAddress(String ip) { adresseIp = ip; }
    public String getDNSName() { return dnsName; }
    public void setDNSName(String n) { dnsName = n; }
    public String getHttpPort() { return httpPort; }
    public void setHttpPort(String p) { httpPort = p; }
    public String getNewRemoteUrl() { return newRemoteUrl; }
    public void setNewRemoteUrl(String u) { newRemoteUrl = u; }

    public String doGetCertificateRemote(String url) throws Exception { return "not available yet"; }
    public String removeSelectedCertificate(String alias) throws Exception { return "not available yet"; }
    public boolean addCertificate(File file) throws Exception { return false; }
    public Certificate getRemoteCertificate() throws Exception { throw new UnsupportedOperationException("not available yet"); }
}
