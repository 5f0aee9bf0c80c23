/*
 * Drives the network configuration actions end to end through the shared test base. Each test runs
 * an action URI with request parameters, then checks the result string, the level-prefixed
 * messages and the Config_Network model that the action exposes. The tests cover choosing an
 * address and ports, reading the stored settings back through the license page, and building the
 * trusted-certificate list, either by file upload or by fetching a certificate from a local TLS
 * server. Certificates are made on the fly from fresh RSA keys, so no key material is kept with
 * the tests. Clearing the session between runs shows that the settings outlive it.
 */
package ch.dunes.vso.configuration.web.actions.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import com.opensymphony.xwork2.ModelDriven;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

public class NetworkActionTest extends ActionTestBase
{
    /**
     * Casts the action left by the last run to ModelDriven, so it works only after a run whose
     * action exposes a Config_Network model.
     */
    private Config_Network model()
    {
        return (Config_Network) ((ModelDriven<?>) action).getModel();
    }

    /**
     * Builds a certificate whose issuer and subject are both CN=Test and signs it with its own
     * private key. Validity starts one minute back, so a check made at once still falls inside it,
     * and lasts one day (86400000 ms).
     */
    private static X509Certificate selfSigned(KeyPair kp) throws Exception
    {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        // nanoTime gives each call a different serial, so two certificates made in one test never
        // share issuer and serial.
        g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        g.setIssuerDN(new X509Principal("CN=Test"));
        g.setSubjectDN(new X509Principal("CN=Test"));
        g.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        g.setPublicKey(kp.getPublic());
        g.setSignatureAlgorithm("SHA256withRSA");
        return g.generate(kp.getPrivate());
    }

    private static KeyPair keys() throws Exception
    {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    /**
     * Writes the bytes to c.cer in the install folder, overwriting any earlier upload, posts the
     * file as the certificateFile parameter and returns the action's result string.
     */
    private String upload(byte[] content) throws Exception
    {
        File file = new File(install, "c.cer");
        FileUtils.writeByteArrayToFile(file, content);
        return run("/config_network/NetworkImportFileCertificate_execute.action", "certificateFile", file);
    }

    @Test
    public void addressIsListedChosenAndSaved() throws Exception
    {
        // The test expects -1 as the selection while no address is chosen, and one DNS name for
        // each listed address.
        assertEquals("input", run("/config_network/Network_input.action"));
        NetworkAction page = (NetworkAction) action;
        assertTrue(Arrays.asList(page.getIpAddresses()).contains("127.0.0.1"));
        assertEquals(page.getIpAddresses().length, page.getDnsNames().length);
        assertEquals("-1", page.getSelectedIp());

        // Saving with -1 is refused outright. A non-numeric port is still saved but reported as
        // invalid, and only a numeric port gives the plain notice.
        assertEquals("error", run("/config_network/Network_execute.action", "selectedIp", "-1"));
        assertEquals(Arrays.asList("error: Choose an IP address."), messages());
        run("/config_network/Network_execute.action", "selectedIp", "127.0.0.1", "httpPort", "x");
        assertEquals(Arrays.asList("error: The network settings were saved but are not valid."), messages());
        run("/config_network/Network_execute.action", "selectedIp", "127.0.0.1", "httpPort", "8290");
        assertEquals(Arrays.asList("notice: The network settings were saved."), messages());

        // Emptying the session before the next input run means the address and port must come from
        // the stored settings, not from the previous request.
        session.clear();
        run("/config_network/Network_input.action");
        assertEquals("127.0.0.1", ((NetworkAction) action).getSelectedIp());
        assertEquals("8290", model().getHttpPort());
    }

    @Test
    public void changedAddressShowsItsDnsName() throws Exception
    {
        assertEquals("success", run("/config_network/NetworkChangeIP_execute.action", "selectedIp", "127.0.0.1"));
        assertEquals("localhost", model().getDNSName());
        run("/config_network/NetworkChangeIP_execute.action", "selectedIp", "-1");
        assertEquals(Arrays.asList("error: Choose an IP address."), messages());
        assertNull(model().getDNSName());
    }

    @Test
    public void settingsAreSavedAndTheLicensePageShowsThemWithTheirValidation() throws Exception
    {
        // No address is chosen, yet the save succeeds and reports the missing address only as a
        // validation error. After the session is emptied, the license page must read back the same
        // values and count that single error.
        run("/config_network/NetworkConfiguration_execute.action", "DNSName", "config.example.org", "httpsPort", "8443");
        assertEquals(Arrays.asList("notice: The network settings were saved."), messages());
        assertEquals("[error: No IP address is chosen for the server.]", ((NetworkConfigurationAction) action).getValidationErrors().toString());

        session.clear();
        assertEquals("success", run("/config_network/NetworkLicense_execute.action"));
        assertEquals("config.example.org 8443", model().getDNSName() + " " + model().getHttpsPort());
        assertEquals(1, ((NetworkLicenseAction) action).getValidationErrorsSize());
    }

    @Test
    public void certificateFileBecomesTrusted() throws Exception
    {
        X509Certificate cert = selfSigned(keys());
        // Wraps the DER bytes in PEM armour using MIME Base64, which breaks lines at 76
        // characters. The second upload sends raw DER, so both encodings are covered.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        assertEquals("success", upload(pem.getBytes("US-ASCII")));
        assertEquals(Arrays.asList("notice: The certificate was imported."), messages());
        upload(selfSigned(keys()).getEncoded());
        assertEquals(Arrays.asList("notice: The certificate was imported."), messages());
        // Both certificates have the subject CN=Test, so the test expects the second one to get
        // the alias test-2 rather than replace the first.
        assertEquals("test test-2", model().getTrustedCertificates().get(0).getAlias() + " " + model().getTrustedCertificates().get(1).getAlias());

        run("/config_network/NetworkImportFileCertificate_execute.action");
        assertEquals(Arrays.asList("error: Choose a certificate file."), messages());
        // 5242881 bytes is one byte over 5 × 1024 × 1024, the smallest file that the size limit
        // must refuse.
        upload(new byte[5242881]);
        assertEquals(Arrays.asList("error: The certificate file is larger than 5 MB."), messages());
        upload("not a certificate".getBytes("US-ASCII"));
        assertEquals(Arrays.asList("error: The file does not hold a certificate that can be imported."), messages());
    }

    @Test
    public void remoteCertificateIsShownThenRejectedOrTrustedAndRemoved() throws Exception
    {
        KeyPair kp = keys();
        X509Certificate cert = selfSigned(kp);
        // Loading with null creates an empty in-memory PKCS12 store. The key and certificate are
        // put there so that an SSLContext can present them as a server.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("k", kp.getPrivate(), "p".toCharArray(), new Certificate[] { cert });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "p".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        final SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Accepts connections and completes each TLS handshake, so the action can read the
        // certificate. Failures are swallowed so one aborted client does not end the loop. Once
        // the socket is closed, accept throws, and the loop condition then ends the thread.
        Thread t = new Thread(() -> {
            while (!server.isClosed())
            {
                try (Socket s = server.accept())
                {
                    ((SSLSocket) s).startHandshake();
                } catch (Exception e)
                {
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive while it is blocked in accept.
        t.setDaemon(true);
        t.start();
        String url = "127.0.0.1:" + server.getLocalPort();
        try
        {
            // A fetched certificate is first held as pending: no message is shown and nothing is
            // trusted. Rejecting it clears the pending URL and still trusts nothing.
            assertEquals("success", run("/config_network/NetworkImportRemoteCertificate_execute.action", "remoteServerUrl", url));
            assertEquals("[]", messages().toString());
            assertEquals(url, model().getNewRemoteUrl());
            assertEquals("CN=Test", model().getPendingCertificate().getSubject());
            run("/config_network/NetworkRejectRemoteCertificate_execute.action");
            assertNull(model().getNewRemoteUrl());
            assertEquals(0, model().getTrustedCertificates().size());

            run("/config_network/NetworkImportRemoteCertificate_execute.action", "remoteServerUrl", " https://" + url + "/x ");
            run("/config_network/NetworkApproveRemoteCertificate_execute.action");
            assertEquals(Arrays.asList("notice: The certificate was imported."), messages());
            assertNull(model().getPendingCertificate());
            run("/config_network/NetworkImportRemoteCertificate_execute.action", "remoteServerUrl", url);
            assertEquals(Arrays.asList("notice: The certificate of this server is already trusted."), messages());

            // Removal goes by alias, here test, the alias the test expects for CN=Test. A second
            // removal of the same alias must fail with a message naming it.
            run("/config_network/NetworkCertificateRemove_execute.action", "certificate", "test");
            assertEquals(Arrays.asList("notice: The certificate was removed."), messages());
            assertEquals(0, model().getTrustedCertificates().size());
            run("/config_network/NetworkCertificateRemove_execute.action", "certificate", "test");
            assertEquals(Arrays.asList("error: The certificate could not be removed: No trusted certificate is named test."), messages());
        } finally
        {
            // Closing the socket also ends the accept thread.
            server.close();
        }
    }

    @Test
    public void badRemoteUrlsAreRefused() throws Exception
    {
        String[][] cases = { { "  ", "Enter the URL of the server." }, { "HTTP://a.example", "Only https:// URLs can be used." },
                { "bogus://a", "The URL is not valid." } };
        for (String[] c : cases)
        {
            run("/config_network/NetworkImportRemoteCertificate_execute.action", "remoteServerUrl", c[0]);
            assertEquals(Arrays.asList("error: " + c[1]), messages());
        }
        // Opening and then closing a server socket yields a local port with nothing listening, so
        // the fetch fails, and the failure must leave no pending URL behind.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        String url = "127.0.0.1:" + closed.getLocalPort();
        run("/config_network/NetworkImportRemoteCertificate_execute.action", "remoteServerUrl", url);
        assertEquals(Arrays.asList("error: The certificate of " + url + " could not be imported."), messages());
        assertNull(model().getNewRemoteUrl());
    }
}
