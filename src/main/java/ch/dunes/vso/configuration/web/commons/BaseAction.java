/*
 * Each action reaches the session through the XWork ActionContext of the current thread and keeps
 * one VSOConfiguration under a fixed session key, created lazily on the first getConfig. Outside a
 * request there is no context, so a field on the action takes the session's place and the same
 * calls still work. The layout fields are plain per-request state that subclasses set before a
 * page renders. checkDependencies ties the tab entries together by validating again the ones a tab
 * needs.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;

/**
 * Base of the configuration actions: gives them the configuration kept in the HTTP session and
 * carries the page state the layout shows (messages, title, template, selected tab, tabs).
 */
public abstract class BaseAction extends ActionSupport implements Preparable
{
    private static final long serialVersionUID = 1L;

    /**
     * Session attribute holding the VSOConfiguration.
     */
    public static final String CONFIG_KEY = "VSO_CONFIGURATION";

    public static final String PAGES_DIRECTORY = "/WEB-INF/pages";

    private final List<Message> messages = new ArrayList<Message>();

    private String titleKey;

    private String templatePath;

    private String selectedTabName;

    private boolean hasTabs = true;

    /**
     * The configuration used when there is no session, for calls outside a request.
     */
    private VSOConfiguration localConfig;

    /**
     * Empty by default; subclasses override it to set up state before the action method runs.
     */
    public void prepare() throws Exception
    {
    }

    /**
     * The live session attribute map, or null outside a request.
     */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> getSession()
    {
        // The double cast through Map<?, ?> lets the untyped session map come back under whatever
        // key and value types the caller's variable asks for, with no check at run time.
        return ActionContext.getContext() == null ? null : (Map<K, V>) (Map<?, ?>) ActionContext.getContext().getSession();
    }

    /**
     * Stores the given attributes into the session, when they are not the session map itself.
     */
    public void setSession(Map<String, ?> attributes)
    {
        Map<String, Object> session = getSession();
        // The identity check stops a caller that passes the session map itself from copying the
        // map onto itself.
        if (session != null && session != attributes)
        {
            session.putAll(attributes);
        }
    }

    /**
     * The configuration of this session, created on first use. Throws IllegalStateException when
     * the session has been invalidated.
     */
    public VSOConfiguration getConfig()
    {
        Map<String, Object> session = getSession();
        // No action context means no request, so the configuration is kept on this action object
        // and lives only as long as the action does.
        if (session == null)
        {
            if (localConfig == null)
            {
                localConfig = new VSOConfiguration();
            }
            return localConfig;
        }
        VSOConfiguration config = (VSOConfiguration) session.get(CONFIG_KEY);
        // On first use in a session a new configuration builds its entries, and storing it lets
        // later calls in the same session share it.
        if (config == null)
        {
            config = new VSOConfiguration();
            session.put(CONFIG_KEY, config);
        }
        return config;
    }

    /**
     * Throws IllegalStateException when the session has been invalidated.
     */
    public void setConfig(VSOConfiguration config)
    {
        Map<String, Object> session = getSession();
        if (session == null)
        {
            localConfig = config;
        } else
        {
            session.put(CONFIG_KEY, config);
        }
    }

    /**
     * Drops the configuration of this session, so that the next getConfig reads every element
     * from its file again.
     */
    public void invalidateConfig()
    {
        Map<String, Object> session = getSession();
        if (session != null)
        {
            session.remove(CONFIG_KEY);
        }
        // localConfig is cleared as well, so code running outside a request also rebuilds on the
        // next getConfig.
        localConfig = null;
    }

    public ConfigurationEntry getAuthenticationConfig()
    {
        // Both lookups use entry names created by VSOConfiguration, and getConfigurationEntry
        // returns null for a name it does not hold.
        return getConfig().getConfigurationEntry("authentication");
    }

    public ConfigurationEntry getDatabaseConfig()
    {
        return getConfig().getConfigurationEntry("database");
    }

    /**
     * The entries the given one depends on that fail their validation; empty when all pass.
     */
    public List<ConfigurationEntry> checkDependencies(ConfigurationEntry ce)
    {
        List<ConfigurationEntry> failed = new ArrayList<ConfigurationEntry>();
        VSOConfiguration config = getConfig();
        // Each dependency is validated afresh here, so its recorded state and errors are replaced
        // as a side effect; e.g. checking the server entry validates network, authentication,
        // database and certificate.
        for (String name : ce.getDependencies())
        {
            ConfigurationEntry dependency = config.getConfigurationEntry(name);
            dependency.doValidation();
            if (dependency.getFinalState() == ConfigurationEntry.STATE_FAILED)
            {
                failed.add(dependency);
            }
        }
        return failed;
    }

    public boolean isEmbeddedDatabaseSelected()
    {
        // Expects the database entry to hold a Config_Database; when no current database is set,
        // the result is not embedded.
        DB_Generic db = ((Config_Database) getDatabaseConfig().getConfigElement()).getCurrentDB();
        return db != null && db.isEmbedded();
    }

    public boolean isHttpRequest()
    {
        return ServletActionContext.getRequest() != null;
    }

    public void addMessage(int level, String text)
    {
        // Messages build up in call order for the life of this action object, and nothing here
        // removes them.
        messages.add(new Message(level, text));
    }

    public List<Message> getMessages()
    {
        return messages;
    }

    public String getTitleKey()
    {
        return titleKey;
    }

    public void setTitleKey(String titleKey)
    {
        this.titleKey = titleKey;
    }

    public String getTemplatePath()
    {
        return templatePath;
    }

    /**
     * Selects a page of the pages folder.
     */
    public void setTemplatePath(String page)
    {
        // e.g. "settings.jsp" becomes "/WEB-INF/pages/settings.jsp"; nothing checks that the page
        // exists.
        setTemplatePath(PAGES_DIRECTORY, page);
    }

    public void setTemplatePath(String directory, String page)
    {
        this.templatePath = directory + "/" + page;
    }

    public String getSelectedTabName()
    {
        return selectedTabName;
    }

    public void setSelectedTabName(String selectedTabName)
    {
        this.selectedTabName = selectedTabName;
    }

    public boolean getHasTabs()
    {
        return hasTabs;
    }

    public void setHasTabs(boolean hasTabs)
    {
        this.hasTabs = hasTabs;
    }

    /**
     * The tab this request belongs to: its namespace without "/config_".
     */
    public String getSectionName()
    {
        ActionInvocation invocation = ActionContext.getContext() == null ? null : ActionContext.getContext().getActionInvocation();
        // The namespace "/config_network" gives "network". replace drops every occurrence, and
        // with no invocation the name is the empty string.
        return invocation == null ? "" : invocation.getProxy().getNamespace().replace("/config_", "");
    }
}
