/*
 * Tests the certificate pages: creating a self-signed key pair, showing its details, exporting it
 * as PKCS12 and importing it back, and a signing request answered by a test CA. Every test first
 * installs a PostgreSQL database, because the keystore page depends on a database and is disabled
 * with the embedded one. Download actions run without executing their results, so the test can
 * read their input streams directly. The sign helper builds one-day certificates with Bouncy
 * Castle, and PEMWriter turns them into reply files to upload.
 */
package ch.dunes.vso.configuration.web.actions.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.TestDatabase;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import com.opensymphony.xwork2.ActionProxy;

import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Before;
import org.junit.Test;

public class KeyStoreActionTest extends ActionTestBase
{
    private static final String URI = "/config_certificate/KeyStore";

    /**
     * Runs before every test. Without a configured database the page routes to depends, as the
     * first test shows once database.properties is deleted.
     */
    @Before
    public void database() throws Exception
    {
        TestDatabase.install("PostgreSQL");
    }

    @Override
    protected ActionProxy getActionProxy(String uri)
    {
        ActionProxy proxy = super.getActionProxy(uri);
        // The test reads the download streams itself.
        proxy.setExecuteResult(false);
        return proxy;
    }

    /**
     * Posts a create request with fixed organization, unit and country, so the expected subject is
     * CN=<cn>,O=Org,OU=Unit,C=CH.
     */
    private String create(String cn) throws Exception
    {
        return run(URI + "Create_execute.action", "commonName", cn, "organization", "Org", "organizationalUnit", "Unit",
                "selectedCountry", "CH");
    }

    /**
     * Loads the keystore page and returns its model. Callers then read the validation errors from
     * the same action.
     */
    private Config_KeyStore show() throws Exception
    {
        assertEquals("success", run(URI + "_execute.action"));
        return ((KeyStoreAction) action).getModel();
    }

    /**
     * Writes the bytes to a file named upload in the install directory and sends it as importFile,
     * followed by the extra name/value pairs. The Object[] cast makes addAll append those pairs as
     * separate elements instead of nesting the array.
     */
    private String upload(String uri, byte[] data, String... params) throws Exception
    {
        File upload = new File(install, "upload");
        FileUtils.writeByteArrayToFile(upload, data);
        return run(URI + uri, ArrayUtils.addAll(new Object[] { "importFile", upload }, (Object[]) params));
    }

    /**
     * Issues a certificate for key and subject, signed with ca's private key under issuer CN=Test
     * CA. It is valid from now for 86400000 ms, which is 24 hours. The nanoTime serial keeps
     * certificates made within one test distinct.
     */
    private static X509Certificate sign(PublicKey key, X509Name subject, KeyPair ca) throws Exception
    {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        g.setIssuerDN(new X509Name("CN=Test CA"));
        g.setSubjectDN(subject);
        g.setNotBefore(new Date());
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        g.setPublicKey(key);
        g.setSignatureAlgorithm("SHA256withRSA");
        return g.generate(ca.getPrivate());
    }

    @Test
    public void pageShowsTheCreatedSelfSignedCertificate() throws Exception
    {
        show();
        // Before any certificate exists, the page still succeeds but carries one validation error.
        assertEquals("[error: The server has no certificate yet: create or import one.]",
                ((KeyStoreAction) action).getValidationErrors().toString());
        assertEquals("success", create("server.example.org"));
        assertEquals(Arrays.asList("notice: The certificate was created."), messages());
        Config_KeyStore ks = show();
        assertTrue(((KeyStoreAction) action).getValidationErrors().isEmpty());
        assertEquals("CN=server.example.org,O=Org,OU=Unit,C=CH", ks.getSubject());
        assertEquals(ks.getSubject(), ks.getIssuer());
        assertTrue(ks.getValidTo().after(ks.getValidFrom()));
        // The fingerprint must be 32 colon-separated uppercase hex bytes: 31 groups such as "AB:"
        // followed by a final pair.
        assertTrue(ks.getFingerprint().matches("([0-9A-F]{2}:){31}[0-9A-F]{2}"));

        // With the embedded database the page is disabled. With no database configuration at all
        // it routes to depends and names the database dependency first.
        TestDatabase.configure("Embedded");
        session.clear();
        assertEquals("disabled", run(URI + "_execute.action"));
        new File(install, "conf/database.properties").delete();
        session.clear();
        assertEquals("depends", run(URI + "_execute.action"));
        assertEquals("database", ((KeyStoreAction) action).getDependencyErrors().get(0).getName());
    }

    @Test
    public void createRefusesPlusAndMissingCommonName() throws Exception
    {
        assertEquals("error", create("server+x.example.org"));
        assertEquals(Arrays.asList("error: The names may not contain +."), messages());
        // An empty common name is a field error that returns input, whereas "+" is an action error
        // that returns error.
        assertEquals("input", create(""));
        assertEquals("[Common name is required.]",
                ((KeyStoreCreateAction) action).getFieldErrors().get("commonName").toString());
        show();
        // Neither refused create leaves a certificate behind, so the page still shows the single
        // no-certificate error.
        assertEquals(1, ((KeyStoreAction) action).getValidationErrors().size());
    }

    @Test
    public void exportNeedsAPasswordAndProtectsTheKeyWithIt() throws Exception
    {
        create("server.example.org");
        // Without a password, export stays on the page with success instead of producing a
        // download.
        assertEquals("success", run(URI + "Export_execute.action"));
        assertEquals("export", run(URI + "Export_execute.action", "password", "secret"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The download stream must open as PKCS12 with the export password, and the key entry must
        // be recoverable with that same password.
        ks.load(((KeyStoreExportAction) action).getInputStream(), "secret".toCharArray());
        String alias = ks.aliases().nextElement();
        assertTrue(ks.getKey(alias, "secret".toCharArray()) != null);
    }

    @Test
    public void exportedKeyStoreImportsBackWithItsPassword() throws Exception
    {
        create("server.example.org");
        run(URI + "Export_execute.action", "password", "secret");
        // The second create replaces the exported certificate, so a successful import shows up as
        // the first subject coming back.
        byte[] exported = IOUtils.toByteArray(((KeyStoreExportAction) action).getInputStream());
        create("other.example.org");
        // The extension check runs before the password check, so a .jks name fails even when a
        // password is given.
        assertEquals("input", upload("Import_execute.action", exported, "importFileFileName", "a.jks", "importCertPassword", "x"));
        assertEquals(Arrays.asList("error: Only .vmokeystore files can be imported."), messages());
        assertEquals("input", upload("Import_execute.action", exported, "importFileFileName", "a.vmokeystore"));
        assertEquals(Arrays.asList("error: Enter the password of the file."), messages());
        assertEquals("success", upload("Import_execute.action", exported, "importFileFileName", "a.vmokeystore",
                "importCertPassword", "secret"));
        assertEquals(Arrays.asList("notice: The certificate was imported."), messages());
        assertTrue(show().getSubject().startsWith("CN=server.example.org"));
    }

    @Test
    public void signedReplyOfACaReplacesTheSelfSignedCertificate() throws Exception
    {
        create("server.example.org");
        assertEquals("export", run(URI + "ExportCSR_execute.action"));
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMReader(
                new InputStreamReader(((KeyStoreExportCSRAction) action).getInputStream(), "US-ASCII")).readObject();
        // The request's signature is checked against its own public key, with the null provider
        // name.
        assertTrue(csr.verify((String) null));
        X509Name subject = csr.getCertificationRequestInfo().getSubject();
        assertEquals("CN=server.example.org,O=Org,OU=Unit,C=CH", subject.toString());

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        KeyPair ca = g.generateKeyPair();
        StringWriter reply = new StringWriter();
        PEMWriter pem = new PEMWriter(reply);
        // This first reply certifies a fresh, unrelated key, so it must be refused as holding no
        // certificate for the server key.
        pem.writeObject(sign(g.generateKeyPair().getPublic(), subject, ca));
        pem.flush();
        String uri = "ImportCertificateChain_execute.action";
        assertEquals("input", upload(uri, reply.toString().getBytes()));
        assertEquals(Arrays.asList("error: The signed certificate could not be imported. "
                + "The reply holds no certificate for the key of the server."), messages());
        assertEquals("input", upload(uri, "not a certificate".getBytes()));
        assertEquals(Arrays.asList("error: The signed certificate could not be imported. "
                + "The file does not hold a valid certificate chain."), messages());

        // Emptying the buffer lets the same PEMWriter be reused. The second reply holds the
        // certificate for the request's key, followed by the self-signed CA certificate, which
        // together form the chain.
        reply.getBuffer().setLength(0);
        pem.writeObject(sign(csr.getPublicKey((String) null), subject, ca));
        pem.writeObject(sign(ca.getPublic(), new X509Name("CN=Test CA"), ca));
        pem.flush();
        assertEquals("success", upload(uri, reply.toString().getBytes()));
        assertEquals(Arrays.asList("notice: The signed certificate was imported."), messages());
        Config_KeyStore ks = show();
        // After the import, the issuer shown is the test CA instead of the server itself.
        assertEquals("CN=Test CA", ks.getIssuer());
        assertTrue(ks.getSubject().startsWith("CN=server.example.org"));
    }
}
