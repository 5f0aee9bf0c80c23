/*
 * Edits the server's network settings and manages the trust store of certificates the server
 * accepts. The four network fields are filled from properties and written back through
 * readProperties and writeProperties, and validateConfiguration checks them. Certificate work
 * always loads the store from the install folder, changes it and saves it whole again; trust is
 * the one place that adds entries. A remote certificate is taken by a TLS handshake in fetchChain
 * and can be held as pending between getRemoteCertificate and a later import, while
 * setNewRemoteUrl(null) drops it.
 */
package ch.dunes.vso.configuration.web.commons.network;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The network settings of the server (chosen address, DNS name, ports), kept in
 * conf/network.properties, and the certificates it trusts, kept in the trust store
 * conf/trusted-certificates.jks of the install folder.
 */
public class Config_Network extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    private static Logger log = LoggerFactory.getLogger(Config_Network.class);

    private static final String TRUST_STORE = "conf/trusted-certificates.jks";

    /**
     * Milliseconds, used both to connect and to wait for data during the handshake, so an
     * unreachable host fails after about 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    private String adresseIp;
    private String dnsName;
    /**
     * Defaults that hold until properties are read; readProperties applies the same defaults when
     * the keys are missing.
     */
    private String httpPort = "8280";
    private String httpsPort = "8281";
    private String newRemoteUrl;
    /**
     * Set by getRemoteCertificate and cleared through setNewRemoteUrl(null); its alias is null
     * because it is not in the store yet.
     */
    private CertificateInfo pendingCertificate;

    @Override
    protected String getFileName()
    {
        return "conf/network.properties";
    }

    @Override
    protected void readProperties(Properties p)
    {
        adresseIp = p.getProperty("network.ip-address");
        dnsName = p.getProperty("network.dns-name");
        httpPort = p.getProperty("network.http-port", "8280");
        httpsPort = p.getProperty("network.https-port", "8281");
    }

    @Override
    protected void writeProperties(Properties p)
    {
        put(p, "network.ip-address", adresseIp);
        put(p, "network.dns-name", dnsName);
        put(p, "network.http-port", httpPort);
        put(p, "network.https-port", httpsPort);
    }

    private static void put(Properties p, String key, String value)
    {
        // setProperty can't take null, so a cleared field removes its key instead of leaving an
        // old value behind.
        if (value == null)
        {
            p.remove(key);
        } else
        {
            p.setProperty(key, value);
        }
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        // An empty address counts as none.
        if (adresseIp == null || adresseIp.length() == 0)
        {
            errors.add(ValidationElement.error("No IP address is chosen for the server."));
        }
        for (String port : new String[] { httpPort, httpsPort })
        {
            // The digit check runs first, so parseInt never sees text or more than five digits.
            // For example, "abc" and "123456" fail it; "0" and "70000" pass it but fail the range;
            // "8280" passes both. A null port shows as 'null' in the message.
            if (port == null || !port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535)
            {
                errors.add(ValidationElement.error("The port '" + port + "' is not a number from 1 to 65535."));
            }
        }
        return errors;
    }

    public String getAdresseIp() { return adresseIp; }
    public void setIpAddress(String ip) { adresseIp = ip; }
    public String getDNSName() { return dnsName; }
    public void setDNSName(String n) { dnsName = n; }
    public String getHttpPort() { return httpPort; }
    public void setHttpPort(String p) { httpPort = p; }
    public String getHttpsPort() { return httpsPort; }
    public void setHttpsPort(String p) { httpsPort = p; }
    public String getNewRemoteUrl() { return newRemoteUrl; }
    public CertificateInfo getPendingCertificate() { return pendingCertificate; }

    /**
     * Sets the URL of a pending remote certificate; null drops the pending certificate too.
     */
    public void setNewRemoteUrl(String u)
    {
        newRemoteUrl = u;
        if (u == null)
        {
            pendingCertificate = null;
        }
    }

    /**
     * The certificate the server at newRemoteUrl shows, kept as the pending one; null (and no
     * pending URL) when that certificate, or one of its chain, is already trusted.
     */
    public Certificate getRemoteCertificate() throws Exception
    {
        // newRemoteUrl must be set before this call; the handshake is made anew on every call.
        X509Certificate[] chain = fetchChain(newRemoteUrl);
        KeyStore ks = loadTrustStore();
        // Any member of the chain already in the store, the leaf or an issuer, counts as trusted.
        for (X509Certificate c : chain)
        {
            if (ks.getCertificateAlias(c) != null)
            {
                // Clears the pending URL and the pending certificate together.
                setNewRemoteUrl(null);
                return null;
            }
        }
        // Only the leaf is kept as pending; its issuers are not.
        pendingCertificate = new CertificateInfo(null, chain[0]);
        return chain[0];
    }

    /**
     * Fetches the certificate of the server at url and trusts it. Null on success, else the
     * error text.
     */
    public String doGetCertificateRemote(String url)
    {
        try
        {
            // Only the leaf certificate is imported, and trust skips it when it is already in the
            // store, so a repeated import still succeeds.
            X509Certificate cert = fetchChain(url)[0];
            KeyStore ks = loadTrustStore();
            trust(ks, cert);
            saveTrustStore(ks);
            return null;
        } catch (Exception e)
        {
            log.warn("Cannot import the certificate of " + url, e);
            // Some exceptions have no message, so their class and text are returned instead, and
            // the error text is never null.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    /**
     * Trusts every certificate of a PEM or DER file; false when it holds none.
     */
    public boolean addCertificate(File file) throws Exception
    {
        Collection<? extends Certificate> certs;
        // A file that can't be opened throws out of this method; only content that isn't a
        // certificate returns false.
        try (InputStream in = new FileInputStream(file))
        {
            // generateCertificates reads every certificate in the stream, PEM or DER, so one file
            // can add a whole chain.
            certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
        } catch (CertificateException e)
        {
            log.warn("Not a certificate file: " + file, e);
            return false;
        }
        if (certs.isEmpty())
        {
            return false;
        }
        KeyStore ks = loadTrustStore();
        for (Certificate c : certs)
        {
            // The X.509 factory yields X509Certificate objects, so the cast holds.
            trust(ks, (X509Certificate) c);
        }
        // The store is saved once, after all certificates are added.
        saveTrustStore(ks);
        return true;
    }

    /**
     * Removes the trusted certificate of that alias; null on success, else the error text.
     */
    public String removeSelectedCertificate(String alias) throws Exception
    {
        KeyStore ks = loadTrustStore();
        // Only trusted-certificate entries are removed here, never key entries.
        if (alias == null || !ks.isCertificateEntry(alias))
        {
            return "No trusted certificate is named " + alias + ".";
        }
        ks.deleteEntry(alias);
        saveTrustStore(ks);
        return null;
    }

    /**
     * The trusted certificates, by alias.
     */
    public List<CertificateInfo> getTrustedCertificates() throws Exception
    {
        KeyStore ks = loadTrustStore();
        List<String> aliases = Collections.list(ks.aliases());
        // Sorted so the list keeps the same order from one call to the next.
        Collections.sort(aliases);
        List<CertificateInfo> result = new ArrayList<CertificateInfo>();
        for (String alias : aliases)
        {
            result.add(new CertificateInfo(alias, (X509Certificate) ks.getCertificate(alias)));
        }
        return result;
    }

    private static KeyStore loadTrustStore() throws IOException
    {
        // Read afresh on every call, so changes saved by other calls are seen.
        return Config_KeyStore.read("JKS", null, VSOPathConstants.getInstallFile(TRUST_STORE));
    }

    private static void saveTrustStore(KeyStore ks) throws IOException
    {
        Config_KeyStore.write(ks, null, VSOPathConstants.getInstallFile(TRUST_STORE));
    }

    /**
     * Adds the certificate under its common name (made unique), unless it is in already.
     */
    private static void trust(KeyStore ks, X509Certificate cert) throws Exception
    {
        // getCertificateAlias finds an equal certificate under any alias, so the same certificate
        // is never stored twice.
        if (ks.getCertificateAlias(cert) != null)
        {
            return;
        }
        // The fallback when the subject has no CN is the first 11 characters of the fingerprint,
        // covering four bytes, such as "3A:7F:00:C2".
        String base = fingerprint(cert).substring(0, 11);
        // If the subject holds several CN parts, the last one read wins.
        for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns())
        {
            if ("CN".equalsIgnoreCase(rdn.getType()))
            {
                base = rdn.getValue().toString();
            }
        }
        String alias = base.toLowerCase();
        // A taken alias gets a number from 2 up: with "example" already stored, the next is
        // "example-2", then "example-3".
        for (int i = 2; ks.containsAlias(alias); i++)
        {
            alias = base.toLowerCase() + "-" + i;
        }
        ks.setCertificateEntry(alias, cert);
    }

    /**
     * The certificate chain the TLS server at url (https://host[:port]... or host[:port]) shows,
     * taken during the handshake whatever it is.
     */
    private static X509Certificate[] fetchChain(String url) throws Exception
    {
        URL u = new URL(url.contains("://") ? url : "https://" + url);
        int port = u.getPort() == -1 ? 443 : u.getPort();
        // A one-element holder, because the anonymous trust manager can't assign a local variable;
        // it receives the chain the server sends.
        final X509Certificate[][] seen = new X509Certificate[1][];
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] { new X509TrustManager()
        {
            public void checkClientTrusted(X509Certificate[] chain, String authType)
            {
            }

            // Records the chain and throws nothing, so the handshake completes whatever
            // certificate is shown and the chain can be examined afterwards.
            public void checkServerTrusted(X509Certificate[] chain, String authType)
            {
                seen[0] = chain;
            }

            public X509Certificate[] getAcceptedIssuers()
            {
                return new X509Certificate[0];
            }
        } }, null);
        // The plain socket is connected first so the connect timeout applies; the TLS socket is
        // then layered on top of it.
        Socket plain = new Socket();
        try
        {
            plain.connect(new InetSocketAddress(u.getHost(), port), TIMEOUT);
            plain.setSoTimeout(TIMEOUT);
            // autoClose is true, so closing the TLS socket also closes the plain one; the finally
            // block still closes it when the handshake fails.
            SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(plain, u.getHost(), port, true);
            s.startHandshake();
            s.close();
        } finally
        {
            plain.close();
        }
        return seen[0];
    }

    /**
     * The SHA-256 fingerprint of the certificate, as colon-separated hex.
     */
    public static String fingerprint(X509Certificate cert) throws GeneralSecurityException
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()))
        {
            // Uppercase hex for each byte with colons between; SHA-256 gives 32 bytes, so the
            // result is 95 characters.
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * What the pages show of a certificate.
     */
    public static class CertificateInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Taken once at construction, so the info needs no certificate afterwards and stays
         * serializable.
         */
        private final String alias, subject, issuer, fingerprint;

        CertificateInfo(String alias, X509Certificate cert) throws GeneralSecurityException
        {
            this.alias = alias;
            subject = cert.getSubjectX500Principal().getName();
            issuer = cert.getIssuerX500Principal().getName();
            fingerprint = fingerprint(cert);
        }

        public String getAlias() { return alias; }
        public String getSubject() { return subject; }
        public String getIssuer() { return issuer; }
        public String getFingerprint() { return fingerprint; }
    }
}
