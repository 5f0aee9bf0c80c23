/*
 * Looks the bundle up once, in the constructor, with the default locale of that moment; later
 * lookups only read what was loaded then.
 */
package ch.dunes.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Texts of a resource bundle loaded through a given class loader. A missing bundle or key gives
 * the key itself.
 */
public class Localizator
{
    private static Logger log = LoggerFactory.getLogger(Localizator.class);

    private ResourceBundle bundle;

    public Localizator(ClassLoader loader, String bundleBaseName)
    {
        try
        {
            // Slashes become dots, so a path-style name such as a/b/messages is looked up as
            // a.b.messages.
            this.bundle = ResourceBundle.getBundle(bundleBaseName.replace('/', '.'), Locale.getDefault(), loader);
        } catch (MissingResourceException e)
        {
            log.error("Missing resource bundle " + bundleBaseName, e);
        }
    }

    public String getResourceString(String key)
    {
        if (bundle != null && bundle.containsKey(key))
        {
            return bundle.getString(key);
        }
        return key;
    }
}
