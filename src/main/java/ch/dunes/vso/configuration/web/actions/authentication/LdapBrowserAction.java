/*
 * Struts action that searches an LDAP directory for the pickers on the authentication form.
 * prepare binds a new Config_Authentication to the request. execute rebuilds the model's URL,
 * decrypts the password and stores the model in the session under LDAP_CONFIG, where
 * AuthenticationAction.prepare and fromBrowser pick it up. The query comes from the request or,
 * failing that, from the current value of the field named by paramNameToSet. Results are read
 * through getLdapElementList, and validation errors are refreshed on every path except "next".
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;
import ch.dunes.vso.configuration.web.commons.ldap.LdapElementChooser;

import com.opensymphony.xwork2.ModelDriven;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class LdapBrowserAction.
 *
 */
public class LdapBrowserAction extends BaseAction implements ModelDriven<Config_Authentication>
{

    private static final long serialVersionUID = 1652294620847105217L;

    private static Logger log = LoggerFactory.getLogger(LdapBrowserAction.class);

    private Config_Authentication cl;

    private ConfigurationEntry ce;

    private LdapElementChooser chooser;

    private DunesQueryResult dunesLdapQueryResult;

    private String query;

    /**
     * Kind of LDAP object to search for; it is passed unchanged to the chooser's search.
     */
    private int objectType;

    /**
     * Cache filled from the last search result on first read.
     */
    private List<LdapElement> resultList;

    private List<ValidationElement> validationErrors = null;

    /**
     * When this is "true", execute stops after storing the model in the session and returns "next"
     * without searching.
     */
    private String sub;

    private String chosenValue;

    private String paramNameToSet;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        setSelectedTabName("authentication");

        // The model is always new here, so its contents come only from the request values bound to
        // it.
        this.ce = getAuthenticationConfig();
        this.cl = new Config_Authentication();
    }

    @Override
    public String input() throws Exception
    {
        String result = super.input();
        this.validationErrors = this.cl.validateConfiguration(this.ce);

        return result;
    }

    @Override
    public String execute() throws Exception
    {
        log.debug("Executing LdapBrowserAction");

        // update URL from all config elements
        this.cl.updateURL();

        // Decryption happens before the model goes into the session, so the copy stored there
        // carries the plain password.
        if (this.cl.getEncPassword() != null && this.cl.getEncPassword().length() > 0)
        {
            String decPass = EncryptHelper.decrypt(this.cl.getEncPassword());
            this.cl.setLdapPassword(decPass);
        }
        Map<String, Config_Authentication> sessionAtts = getSession();

        // The key is the one AuthenticationAction reads, so returning to the form keeps what was
        // entered here.
        sessionAtts.put("LDAP_CONFIG", this.cl);

        if (this.sub != null && this.sub.equals("true"))
            return "next";

        // In the fallback, a blank or missing current value leaves query null. For example,
        // paramNameToSet "ldapGroupLookupBase" with a group base of "  " runs no search and goes
        // straight to validation.
        if (this.query == null)
        {
            if (getParamNameToSet() != null && getParamNameToSet().equals("ldapUserLookupBase") && this.cl.getLdapUserLookupBase() != null
                    && this.cl.getLdapUserLookupBase().trim().length() > 0)
                this.query = this.cl.getLdapUserLookupBase();
            else if (getParamNameToSet() != null && getParamNameToSet().equals("ldapGroupLookupBase") && this.cl.getLdapGroupLookupBase() != null
                    && this.cl.getLdapGroupLookupBase().trim().length() > 0)
                this.query = this.cl.getLdapGroupLookupBase();
            else if (getParamNameToSet() != null && getParamNameToSet().equals("vSOAdmin") && this.cl.getVSOAdmin() != null
                    && this.cl.getVSOAdmin().trim().length() > 0)
                this.query = this.cl.getVSOAdmin();
        }

        if (this.query != null)
        {
            // The chooser gets the model's software, URL, credentials, root, both checkbox flags
            // and timeout, plus the query.
            this.chooser = new LdapElementChooser(this.cl.getLdapSoftware(), this.cl.getLdapUrl(), this.cl.getLdapUsername(), this.cl.getLdapPassword(),
                    this.cl.getLdapRoot(), this.query, this.cl.isDerefBox(), this.cl.isFilterBox(), this.cl.getLdapTimeoutInt());
            try
            {
                this.dunesLdapQueryResult = this.chooser.search(this.objectType);
                // An empty result is not an error: the page gets a warning that names the query,
                // and the action still returns "success".
                if (getLdapElementList().size() == 0)
                {
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(this.query);
                    addMessage(Message.WARNING, getText("ldap.browser.no.match.found", args));
                }
            } catch (Exception e)
            {
                // Only the message is logged at warn level; the stack trace goes to debug.
                log.warn("Error while browsing LDAP: " + e.getMessage());
                log.debug(e.getMessage(), e);
                ArrayList<String> args = new ArrayList<String>();
                args.add(e.getLocalizedMessage());
                addMessage(Message.ERROR, getText("ldap.browse.error", args));
                this.validationErrors = this.cl.validateConfiguration(this.ce);
                return "error";
            }
        }

        this.validationErrors = this.cl.validateConfiguration(this.ce);

        return "success";
    }

    /**
     * Casts each element of the search result to LdapElement once and caches the list. It relies
     * on a search having run first.
     */
    public Collection<LdapElement> getLdapElementList() throws Exception
    {
        if (this.resultList == null)
        {
            List<?> elements = this.dunesLdapQueryResult.getElements();
            this.resultList = new ArrayList<LdapElement>();

            for (Object e : elements)
            {
                this.resultList.add((LdapElement) e);
            }
        }
        return this.resultList;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public String getQuery()
    {
        return this.query;
    }

    public String getParamNameToSet()
    {
        return this.paramNameToSet;
    }

    public void setParamNameToSet(String paramNameToSet)
    {
        this.paramNameToSet = paramNameToSet;
    }

    public int getObjectType()
    {
        return this.objectType;
    }

    public void setObjectType(int lookupType)
    {
        this.objectType = lookupType;
    }

    @Override
    public Config_Authentication getModel()
    {
        return this.cl;
    }

    public int getGroupType()
    {
        return LdapElement.GROUP;
    }

    public List<ValidationElement> getValidationErrors()
    {
        return this.validationErrors;
    }

    public void setValidationErrors(List<ValidationElement> errors)
    {
        this.validationErrors = errors;
    }

    public int getValidationErrorsSize()
    {
        // Count from the last validation, set by input or execute.
        return this.validationErrors.size();
    }

    public String getSub()
    {
        return this.sub;
    }

    public void setSub(String sub)
    {
        this.sub = sub;
    }

    public String getChosenValue()
    {
        return this.chosenValue;
    }

    public void setChosenValue(String chosenValue)
    {
        this.chosenValue = chosenValue;
    }
}
