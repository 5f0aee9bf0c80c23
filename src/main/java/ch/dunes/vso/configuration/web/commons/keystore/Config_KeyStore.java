package ch.dunes.vso.configuration.web.commons.keystore;

import ch.dunes.vso.configuration.web.commons.BaseConfig;

import java.util.Properties;

import ch.dunes.crypto.KeyStoreManagerException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;

import org.bouncycastle.asn1.x509.X509Name;

public class Config_KeyStore extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    protected String getFileName()
    {
        return "conf/keystore.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    public void loadConfiguration(InputStream in) throws Exception { loadFromStream(in); }
    public String createKeyStore(X509Name subject) throws Exception { return "not available yet"; }
    public OutputStream exportKeyStore(String password) throws Exception { throw new UnsupportedOperationException("not available yet"); }
    public InputStream exportCSR() throws Exception { throw new UnsupportedOperationException("not available yet"); }
    public void importKeyStore(File file, String password) throws Exception { throw new UnsupportedOperationException("not available yet"); }
    public void importCertificateSigningReply(File file) throws CertificateException, KeyStoreManagerException { throw new KeyStoreManagerException("not available yet"); }
}
