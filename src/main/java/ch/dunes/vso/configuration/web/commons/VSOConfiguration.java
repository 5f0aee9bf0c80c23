/*
 * Builds an ordered map of tab entries, each naming its element class and the entries it depends
 * on; an element is created only when its entry is first read. It also exports every settings file
 * as one password-protected blob and imports it back, either only the general file or all the
 * others. The blob is a 16-byte salt, a 12-byte IV and the AES-GCM cipher text of a zip, under a
 * key derived from the password with PBKDF2. After a full import the entries are rebuilt, so each
 * reads its file again.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_SSO;
import ch.dunes.vso.configuration.web.commons.availability.Config_Availability;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.general.Config_General;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;
import ch.dunes.vso.configuration.web.commons.log.Config_Log;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;
import ch.dunes.vso.configuration.web.commons.server.Config_Server;
import ch.dunes.vso.configuration.web.commons.troubleshooting.Config_TroubleShooting;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.sdk.conf.SdkLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The whole configuration of one user session: one entry per tab, in the order the menu shows
 * them.
 */
public class VSOConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A LinkedHashMap keeps insertion order, so iteration follows the order in which createEntries
     * adds the tabs.
     */
    private final Map<String, ConfigurationEntry> entries = new LinkedHashMap<String, ConfigurationEntry>();

    private final SdkLoader sdkLoader = new SdkLoader();

    /**
     * The folder of the settings files, relative to the install folder.
     */
    public static final String CONF_FOLDER = "conf";

    public VSOConfiguration()
    {
        createEntries();
    }

    private void createEntries()
    {
        add("general", Config_General.class);
        add("network", Config_Network.class);
        String mode;
        try
        {
            // The stored default mode picks the authentication class: "sso" gives Config_SSO, and
            // any other value, or a read failure, gives Config_Authentication.
            mode = BaseConfig_Authentication.getDefaultAuthenticationMode();
        } catch (IOException e)
        {
            mode = null;
        }
        add("authentication", "sso".equals(mode) ? Config_SSO.class : Config_Authentication.class);
        add("database", Config_Database.class);
        add("certificate", Config_KeyStore.class, "database");
        add("log", Config_Log.class);
        add("plugins", Config_Plugin.class, "database");
        // Dependency names must match names added here: server depends on four entries;
        // certificate, plugins, troubleshooting and availability on the database; the rest on
        // none.
        add("server", Config_Server.class, "network", "authentication", "database", "certificate");
        add("troubleshooting", Config_TroubleShooting.class, "database");
        add("availability", Config_Availability.class, "database");
    }

    private void add(String name, Class<?> elementClass, String... dependencies)
    {
        // Only the class name is stored; the element is created and loaded on the first
        // getConfigElement.
        entries.put(name, new ConfigurationEntry(name, elementClass.getName(), dependencies));
    }

    public ConfigurationEntry getConfigurationEntry(String name)
    {
        return entries.get(name);
    }

    public SdkLoader getSdkLoader()
    {
        return sdkLoader;
    }

    /**
     * Every settings file of the install folder (its conf folder), zipped and encrypted with a key
     * derived from the password.
     */
    public ByteArrayOutputStream exportConfiguration(String password) throws Exception
    {
        // A null or empty password is refused before any file is read.
        if (password == null || password.length() == 0)
        {
            throw new IllegalArgumentException("Enter a password to protect the exported file");
        }
        File install = new File(VSOPathConstants.getInstallPath());
        // A TreeSet sorts the files by path, so the zip lists them in a stable order; listFiles
        // with null extensions and true takes every file in all subfolders.
        Set<File> files = new TreeSet<File>(FileUtils.listFiles(VSOPathConstants.getInstallFile(CONF_FOLDER), null, true));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipped);
        for (File f : files)
        {
            if (f.isFile())
            {
                // Entry names are relative to the install folder, e.g. the file a.properties in
                // the conf folder is stored as conf/a.properties, which restore resolves back
                // against the install folder.
                zip.putNextEntry(new ZipEntry(install.toURI().relativize(f.toURI()).getPath()));
                FileUtils.copyFile(f, zip);
                zip.closeEntry();
            }
        }
        // Closing the zip writes its central directory, so the bytes are complete only after this
        // call.
        zip.close();
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(salt);
        out.write(iv);
        // Output layout: the salt in bytes 0 to 15, the IV in 16 to 27, then the cipher text with
        // its GCM tag; restore reads from the same offsets.
        out.write(cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(zipped.toByteArray()));
        return out;
    }

    /**
     * Restores the general settings from an exported file.
     */
    public void importGeneralConfiguration(InputStream in, String password, Boolean importIdentity) throws Exception
    {
        // Calls restore in general mode, so only the general settings file is written from the
        // archive.
        restore(in, password, true, false);
    }

    /**
     * Restores the settings of the other tabs from an exported file; the server's identity (its
     * certificate and key store) only when importIdentity is not false. Every entry then reads its
     * settings again.
     */
    public void importConfiguration(InputStream in, String password, Boolean importIdentity) throws Exception
    {
        // A null importIdentity counts as true. Clearing and recreating the entries drops every
        // created element, so each reads its restored file on next use, and the authentication
        // class is chosen again from the restored mode.
        restore(in, password, false, !Boolean.FALSE.equals(importIdentity));
        entries.clear();
        createEntries();
    }

    private void restore(InputStream in, String password, boolean general, boolean identity) throws Exception
    {
        byte[] data;
        try
        {
            data = IOUtils.toByteArray(in);
        } finally
        {
            in.close();
        }
        // 28 bytes hold only the salt and IV, so anything shorter cannot contain cipher text.
        if (data.length < 28)
        {
            throw new IOException("The file is not an exported configuration");
        }
        byte[] zipped;
        try
        {
            zipped = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, 28))
                    .doFinal(data, 28, data.length - 28);
        } catch (GeneralSecurityException e)
        {
            // A wrong password or altered data fails the GCM tag check, which throws a
            // GeneralSecurityException, and both cases become this one message.
            throw new IOException("The password is wrong or the file is damaged");
        }
        File install = new File(VSOPathConstants.getInstallPath());
        File identityFile = element("certificate").getFile();
        File generalFile = element("general").getFile();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped));
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
        {
            File target = new File(install, e.getName());
            // With general true, only the general file passes. With general false, every file
            // except the general one is written, and the certificate element's file only when
            // identity is true; e.g. with general and identity both false, the certificate file is
            // skipped and every other non-general entry is written.
            if (target.equals(generalFile) == general && (general || identity || !identityFile.equals(target)))
            {
                // Each matching file is overwritten whole, and writeByteArrayToFile creates any
                // missing parent folders.
                FileUtils.writeByteArrayToFile(target, IOUtils.toByteArray(zip));
            }
        }
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // PBKDF2 with HMAC-SHA256 and 65536 iterations yields a 128-bit AES key. The same password
        // and salt always give the same key, which is how restore rebuilds it from the stored
        // salt.
        byte[] key = factory.generateSecret(new PBEKeySpec((password == null ? "" : password).toCharArray(), salt, 65536, 128))
                .getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag is appended to the cipher text on encrypt and checked on decrypt.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private BaseConfig element(String name)
    {
        // Casts the element to BaseConfig, creating and loading it first if needed, so its file
        // can be read.
        return (BaseConfig) getConfigurationEntry(name).getConfigElement();
    }

    /**
     * Gives the plug-ins entry the plug-ins the SDK loader holds.
     */
    public void initPluginsConfiguration() throws IOException
    {
        ((Config_Plugin) getConfigurationEntry("plugins").getConfigElement()).setupPlugins(sdkLoader.getAllConfigurationElements());
    }
}
