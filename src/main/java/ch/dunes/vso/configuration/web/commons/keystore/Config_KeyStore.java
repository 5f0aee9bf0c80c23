/*
 * Manages the server's key and certificate chain, stored under one fixed alias in a PKCS12 file,
 * along with the certificate details the page shows. Every change (createKeyStore, importKeyStore,
 * importCertificateSigningReply) builds a fresh key store holding only that alias and passes it to
 * save. save writes the file and then reloads the fields through loadFromStream, so the details
 * always follow the file. The exports read the file again instead of keeping the key in memory.
 * The static read and write helpers take an optional stream, fall back to the file, and share one
 * fixed store password.
 */
package ch.dunes.vso.configuration.web.commons.keystore;

import ch.dunes.crypto.KeyStoreManagerException;
import ch.dunes.vso.configuration.web.commons.BaseConfig;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * The server certificate: its key and certificate chain in the key store file of the install
 * folder (the element's file; its streams are that key store), with the details the page shows.
 */
public class Config_KeyStore extends BaseConfig
{
    private static final long serialVersionUID = 1L;

    /**
     * The same type serves for the server file and for the exported key store.
     */
    private static final String TYPE = "PKCS12";

    /**
     * The single entry every store written here holds; imported entries are saved under it
     * whatever their own alias.
     */
    private static final String ALIAS = "server";

    private static final char[] PASSWORD = "changeit".toCharArray();

    private static final String SIGNATURE = "SHA256withRSA";

    /**
     * These details are null until a certificate exists; validateConfiguration tests subject alone
     * to find that out.
     */
    private String subject;

    private String issuer;

    private Date validFrom;

    private Date validTo;

    private String fingerprint;

    @Override
    protected String getFileName()
    {
        return "conf/security/server.keystore";
    }

    @Override
    protected void readProperties(Properties p)
    {
    }

    @Override
    protected void writeProperties(Properties p)
    {
    }

    @Override
    public void loadFromStream(InputStream in) throws IOException
    {
        try
        {
            // With a null stream, read falls back to the file, or to an empty store when there is
            // no file. getCertificate then returns null and every detail is cleared.
            X509Certificate c = (X509Certificate) read(TYPE, in, getFile()).getCertificate(ALIAS);
            subject = c == null ? null : PrincipalUtil.getSubjectX509Principal(c).toString();
            issuer = c == null ? null : PrincipalUtil.getIssuerX509Principal(c).toString();
            validFrom = c == null ? null : c.getNotBefore();
            validTo = c == null ? null : c.getNotAfter();
            fingerprint = c == null ? null : Config_Network.fingerprint(c);
        } catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
        // Reached only after a successful read, because a security failure is rethrown as
        // IOException before the element is marked loaded.
        setLoaded(true);
    }

    @Override
    public void saveToStream(OutputStream out) throws IOException
    {
        // out receives the key store read back from the file, not anything built from the fields,
        // so saving never changes the key. With a null out, write stores it into the same file.
        write(read(TYPE, null, getFile()), out, getFile());
    }

    public void loadConfiguration(InputStream in) throws Exception
    {
        loadFromStream(in);
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry ce)
    {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        if (subject == null)
        {
            errors.add(ValidationElement.error("The server has no certificate yet: create or import one."));
        }
        return errors;
    }

    /**
     * Makes a new key pair and a self-signed certificate for the subject; "" on success, else why
     * it failed.
     */
    public String createKeyStore(X509Name subject)
    {
        try
        {
            // Generates a 2048-bit RSA pair. The certificate is signed with its own private key,
            // so the issuer and subject names are the same.
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KeyPair kp = g.generateKeyPair();
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            // A random positive serial: BigInteger(64, rnd) lies between 0 and 2^64 - 1.
            gen.setSerialNumber(new BigInteger(64, new SecureRandom()));
            gen.setIssuerDN(subject);
            gen.setSubjectDN(subject);
            gen.setNotBefore(new Date());
            // Valid for ten years: 3650 × 24 × 3600 × 1000 = 315,360,000,000 ms. The L suffix
            // keeps the product in long, where an int would overflow.
            gen.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 24 * 3600 * 1000));
            gen.setPublicKey(kp.getPublic());
            gen.setSignatureAlgorithm(SIGNATURE);
            save(kp.getPrivate(), new Certificate[] { gen.generate(kp.getPrivate()) });
            return "";
        } catch (Exception e)
        {
            // Every failure becomes a message instead of an exception. When the exception has no
            // message, its toString is used, so a failure never returns the empty success result.
            return StringUtils.defaultIfEmpty(e.getMessage(), e.toString());
        }
    }

    /**
     * The key and its chain in a key store protected by the password.
     */
    public ByteArrayOutputStream exportKeyStore(String password) throws Exception
    {
        // The current key is read with the store password and then protected, along with the new
        // store, by the caller's password. key throws when no key exists yet.
        KeyStore server = read(TYPE, null, getFile());
        KeyStore ks = KeyStore.getInstance(TYPE);
        ks.load(null, null);
        ks.setKeyEntry(ALIAS, key(server), password.toCharArray(), server.getCertificateChain(ALIAS));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ks.store(os, password.toCharArray());
        return os;
    }

    /**
     * A PEM PKCS#10 request for the key, with the subject of the current certificate.
     */
    public InputStream exportCSR() throws Exception
    {
        KeyStore ks = read(TYPE, null, getFile());
        PrivateKey key = (PrivateKey) key(ks);
        // key above has already thrown if the store has no key entry, so the certificate is looked
        // up only when one exists.
        X509Certificate c = (X509Certificate) ks.getCertificate(ALIAS);
        StringWriter w = new StringWriter();
        PEMWriter pem = new PEMWriter(w);
        // The request takes the subject and public key of the current certificate and is signed
        // with the private key using SHA256withRSA; no attributes and no provider are passed.
        pem.writeObject(new PKCS10CertificationRequest(SIGNATURE, PrincipalUtil.getSubjectX509Principal(c),
                c.getPublicKey(), null, key, null));
        pem.close();
        // PEM text is plain ASCII, so encoding it as US-ASCII loses nothing.
        return new ByteArrayInputStream(w.toString().getBytes("US-ASCII"));
    }

    /**
     * Replaces the key and chain by the first key entry of an exported key store.
     */
    public void importKeyStore(File file, String password) throws Exception
    {
        KeyStore ks = KeyStore.getInstance(TYPE);
        InputStream in = new FileInputStream(file);
        try
        {
            ks.load(in, password.toCharArray());
        } finally
        {
            in.close();
        }
        // Aliases are tried in the order the store lists them, and only the first key entry is
        // kept.
        for (String alias : Collections.list(ks.aliases()))
        {
            if (ks.isKeyEntry(alias))
            {
                // The key entry is opened with the same password as the file.
                save(ks.getKey(alias, password.toCharArray()), ks.getCertificateChain(alias));
                return;
            }
        }
        // Also reached for a store that holds only certificate entries; nothing is written in that
        // case.
        throw new KeyStoreManagerException("The file holds no key.");
    }

    /**
     * Installs the CA reply for the current key: the certificate of that key, then its issuers
     * found in the reply.
     */
    public void importCertificateSigningReply(File file) throws GeneralSecurityException, KeyStoreManagerException, IOException
    {
        Collection<? extends Certificate> certs;
        InputStream in = new FileInputStream(file);
        try
        {
            certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
        } finally
        {
            in.close();
        }
        if (certs.isEmpty())
        {
            // Checked before the server store is read, so a reply with no certificates leaves the
            // file untouched.
            throw new CertificateException("The file holds no certificate.");
        }
        KeyStore ks = read(TYPE, null, getFile());
        Key key = key(ks);
        List<Certificate> chain = new ArrayList<Certificate>();
        for (Certificate c : certs)
        {
            // The leaf is the first certificate in the reply whose public key equals that of the
            // current certificate. The chain.isEmpty() test keeps later matches out.
            if (chain.isEmpty() && c.getPublicKey().equals(ks.getCertificate(ALIAS).getPublicKey()))
            {
                chain.add(c);
            }
        }
        if (chain.isEmpty())
        {
            throw new KeyStoreManagerException("The reply holds no certificate for the key of the server.");
        }
        // Each next link is the certificate of the last one's issuer, while the reply has one.
        for (int n = 0; n < chain.size(); n++)
        {
            for (Certificate c : certs)
            {
                // chain.size() == n + 1 admits at most one issuer per link, and chain.contains(c)
                // keeps a self-signed root from being added again. The loop therefore ends once no
                // certificate names the last link's issuer. For example, a reply holding leaf,
                // root and intermediate in any order gives leaf, intermediate, root.
                if (!chain.contains(c) && chain.size() == n + 1 && ((X509Certificate) c).getSubjectX500Principal()
                        .equals(((X509Certificate) chain.get(n)).getIssuerX500Principal()))
                {
                    chain.add(c);
                }
            }
        }
        // The existing key is kept and paired with the new chain; the previous certificate is
        // dropped.
        save(key, chain.toArray(new Certificate[chain.size()]));
    }

    /**
     * The key store of that type read from in, or else from the file when there is one, or else
     * empty; its password is the one of every key store of the install folder.
     */
    public static KeyStore read(String type, InputStream in, File file) throws IOException
    {
        // The file is opened only when no stream is given and the file exists. Otherwise is stays
        // null, and KeyStore.load with a null stream creates an empty store.
        InputStream is = in == null && file.isFile() ? new FileInputStream(file) : in;
        try
        {
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(is, PASSWORD);
            return ks;
        } catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        } finally
        {
            // Only a stream opened here is closed; a caller's stream is left open for the caller.
            if (in == null)
            {
                IOUtils.closeQuietly(is);
            }
        }
    }

    /**
     * getKey returns null when the alias is missing, and that case becomes an error the page can
     * show.
     */
    private static Key key(KeyStore ks) throws GeneralSecurityException, KeyStoreManagerException
    {
        Key key = ks.getKey(ALIAS, PASSWORD);
        if (key == null)
        {
            throw new KeyStoreManagerException("The server has no certificate yet.");
        }
        return key;
    }

    private void save(Key key, Certificate[] chain) throws GeneralSecurityException, IOException
    {
        KeyStore ks = KeyStore.getInstance(TYPE);
        ks.load(null, null);
        // The store holds this one entry only, so rewriting the file discards any earlier entry.
        ks.setKeyEntry(ALIAS, key, PASSWORD, chain);
        write(ks, null, getFile());
        // Reloads with a null stream, so the fields are read back from the file just written.
        loadFromStream(null);
    }

    /**
     * Writes the key store to out, or else to the file.
     */
    public static void write(KeyStore ks, OutputStream out, File file) throws IOException
    {
        OutputStream os = out;
        try
        {
            if (os == null)
            {
                // Creates any missing parent folders first, since FileOutputStream cannot create
                // them.
                file.getParentFile().mkdirs();
                os = new FileOutputStream(file);
            }
            ks.store(os, PASSWORD);
        } catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        } finally
        {
            // A stream passed in by the caller stays open; only the file stream opened here is
            // closed.
            if (out == null)
            {
                IOUtils.closeQuietly(os);
            }
        }
    }

    public String getSubject()
    {
        return subject;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public Date getValidFrom()
    {
        return validFrom;
    }

    public Date getValidTo()
    {
        return validTo;
    }

    public String getFingerprint()
    {
        return fingerprint;
    }
}
