/*
 * Reads and updates the users of the realm file in the install folder. getFactory checks that the
 * file exists. Each lookup then reloads the whole file, so edits made elsewhere show up at once.
 * authenticate compares the password part of a user's line with the given one, in plain text or as
 * an MD5 hex digest. changePassword first authenticates, then rewrites that user's line with the
 * new digest, keeping the roles and every other line.
 */
package ch.dunes.vso.configuration.web.commons.login;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The users of the configuration pages, kept in the realm file that the web container's login
 * reads ("name: password, roles"). A changed password is stored in the container's "MD5:" form.
 */
public class UserFactory
{
    /**
     * Properties.load(InputStream) reads this encoding, so the file is also written in it to stay
     * readable by the same parser.
     */
    private static final String LATIN_1 = "ISO-8859-1";

    private static Logger log = LoggerFactory.getLogger(UserFactory.class);

    private final File file;

    private UserFactory(File file)
    {
        this.file = file;
    }

    public static UserFactory getFactory() throws Exception
    {
        File file = VSOPathConstants.getInstallFile("users.properties");
        if (!file.isFile())
        {
            throw new FileNotFoundException("No user file " + file);
        }
        return new UserFactory(file);
    }

    /**
     * The stored "password, roles" of the user, or null when the file has no such user.
     */
    private String entry(String username)
    {
        Properties p = new Properties();
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            p.load(in);
        } catch (IOException e)
        {
            log.error("Cannot read " + file, e);
        } finally
        {
            IOUtils.closeQuietly(in);
        }
        // A file that can't be read yields no properties, so every user is then unknown; a null
        // username also gives null.
        return username == null ? null : p.getProperty(username);
    }

    public User find(String username)
    {
        return entry(username) == null ? null : new User(username);
    }

    /**
     * The user when the password is the stored one, in plain text or in the "MD5:" form.
     */
    public User authenticate(String username, String password)
    {
        String entry = entry(username);
        if (entry == null || password == null)
        {
            return null;
        }
        // Only the text before the first comma is the password: "MD5:ab12..., admin" gives
        // "MD5:ab12..." and the roles are ignored.
        String stored = entry.split(",", 2)[0].trim();
        // Digests compare without regard to case, since md5 gives lowercase hex; a plain stored
        // password must match exactly.
        boolean valid = stored.startsWith("MD5:") ? stored.substring(4).equalsIgnoreCase(md5(password)) : stored.equals(password);
        return valid ? new User(username) : null;
    }

    public void changePassword(String username, String oldPassword, String newPassword) throws Exception
    {
        if (authenticate(username, oldPassword) == null)
        {
            throw new Exception("The current password of user " + username + " is wrong.");
        }
        // The entry exists here because authenticate just found it; the limit 2 keeps everything
        // after the first comma, the roles, in entry[1].
        String[] entry = entry(username).split(",", 2);
        String line = username + ": MD5:" + md5(newPassword) + (entry.length > 1 ? "," + entry[1] : "");
        // Matches only the user's own line: optional leading blanks, the exact name, then a
        // separator, so for user "admin" a line "administrator: x" is left alone.
        Pattern key = Pattern.compile("\\s*" + Pattern.quote(username) + "\\s*[:=\\s].*");
        // Comments, blank lines and other users' lines are written back unchanged; every matching
        // line gets the new text.
        List<String> lines = FileUtils.readLines(file, LATIN_1);
        for (int i = 0; i < lines.size(); i++)
        {
            if (key.matcher(lines.get(i)).matches())
            {
                lines.set(i, line);
            }
        }
        FileUtils.writeLines(file, LATIN_1, lines);
    }

    private static String md5(String password)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(LATIN_1)))
            {
                // The mask turns the signed byte into 0 to 255, giving two lowercase hex digits
                // per byte, 32 in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e)
        {
            // A missing MD5 or Latin-1 is not expected, so it surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
