/*
 * Struts action behind the LDAP form on the authentication tab. prepare reuses the
 * Config_Authentication left in the session under LDAP_CONFIG, or starts a new one, and records
 * its SSL checkbox state. input validates the model against the stored authentication entry, and
 * the box-changed handlers toggle SSL or GC and rebuild the URL. execute decrypts the password,
 * checks host names and saves. fromBrowser writes the value picked in the LDAP browser into one
 * field and clears the session copy.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationAction extends BaseAction implements ModelDriven<Config_Authentication>
{
    private static Logger log = LoggerFactory.getLogger(AuthenticationAction.class);

    private static final long serialVersionUID = 4436543345421L;

    private Config_Authentication cl = null;

    private List<ValidationElement> validationErrors = null;

    /**
     * Stored authentication entry; validation reads it as context, and a successful save writes
     * the model into it.
     */
    private ConfigurationEntry ce;

    /**
     * SSL checkbox value as read in prepare; execute compares the current value against it.
     */
    private boolean sslHasChanged;

    private String chosenValue;

    /**
     * Names the field that receives the browser choice: ldapUserLookupBase, ldapGroupLookupBase or
     * vSOAdmin. Any other value leaves all three fields unchanged.
     */
    private String paramNameToSet;

    /**
     * Synchronized on the action instance. Setup errors do not stop the method: the parent prepare
     * and the tab selection still run, and the model stays null if loading failed before it was
     * set.
     */
    @Override
    public synchronized void prepare() throws Exception
    {
        try
        {
            this.ce = getAuthenticationConfig();

            Map<String, Object> sessionAtts = getSession();

            if (sessionAtts != null && sessionAtts.get("LDAP_CONFIG") != null)
                this.cl = (Config_Authentication) sessionAtts.get("LDAP_CONFIG");
            else
                this.cl = new Config_Authentication();

            this.sslHasChanged = this.cl.isSslBox();

        } catch (Throwable e)
        {

            // A message that mentions a certificate, in any letter case, gets a localized hint
            // instead of the raw text and is not logged.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("certificate"))
            {
                addMessage(Message.ERROR, getText("authentication.admin.certificate.error"));

            } else
            {
                addMessage(Message.ERROR, e.getMessage());
                log.error("registerSSO", e);
            }
        }
        super.prepare();
        setSelectedTabName("authentication");
    }

    @Override
    public String input() throws Exception
    {
        log.debug("Executing AuthenticationAction");
        String result = super.input();
        // The error list is kept for the page and read through getValidationErrors and
        // getValidationErrorsSize.
        this.validationErrors = this.cl.validateConfiguration(this.ce);

        return result;
    }

    /**
     * Shows the form again with a URL rebuilt from the current fields, without validating.
     */
    public String inputNoValidation() throws Exception
    {
        log.debug("Executing AuthenticationAction");
        this.cl.updateURL();
        return super.input();
    }

    /**
     * Toggles SSL on the model and rebuilds its URL, so the URL shown matches the new setting.
     */
    public String sslBoxChanged() throws Exception
    {
        log.debug("Executing AuthenticationAction");
        this.cl.changeSSL();
        this.cl.updateURL();

        return super.input();
    }

    public String gcBoxChanged() throws Exception
    {
        log.debug("Executing AuthenticationAction");
        this.cl.changeGC();
        this.cl.updateURL();

        return super.input();
    }

    @Override
    public String execute() throws Exception
    {
        log.debug("Executing LdapSaveAction");
        super.execute();

        // If the SSL checkbox state differs from the one seen in prepare, apply the SSL change
        if (this.sslHasChanged != this.cl.isSslBox())
        {
            this.cl.changeSSL();
        }

        // A non-empty encrypted password is decrypted into the plain password field before saving;
        // a null or empty one leaves that field as it was sent.
        if (this.cl.getEncPassword() != null && this.cl.getEncPassword().length() > 0)
        {
            String decPass = EncryptHelper.decrypt(this.cl.getEncPassword());
            this.cl.setLdapPassword(decPass);
        }

        // check if host doesn't end with '.'
        if (this.cl.getPrimaryLdapHost().endsWith(".") || this.cl.getSecondaryLdapHost().endsWith("."))
        {
            // A trailing dot on either host is rejected before any save: "dc01." fails, while
            // "dc01" passes.
            addMessage(Message.ERROR, getText("ldap.error.host.invalid"));
            return "input"; // get back to the input page
        }

        // The model is written into the entry only after a successful save. Validation then picks
        // the message, but the result stays "success" even when errors are found.
        if (this.cl.saveState())
        {
            this.ce.setConfigElement(this.cl);
            this.ce.setElementClassName(this.cl.getClass().getName());
            this.validationErrors = this.cl.validateConfiguration(this.ce);
            if (this.validationErrors.size() > 0)
                addMessage(Message.ERROR, getText("ldap.save.failure"));
            else
                addMessage(Message.NOTICE, getText("ldap.save.success"));
            return "success";
        } else
        {
            // When saving fails, nothing in the entry changes.
            addMessage(Message.ERROR, getText("ldap.save.error"));
            return "error";
        }
    }

    /**
     * Return point from the LDAP browser. It expects LDAP_CONFIG in the session, as
     * LdapBrowserAction.execute leaves it.
     */
    public String fromBrowser() throws Exception
    {
        log.debug("Executing AuthenticationAction fromBrowser method");
        setTemplatePath("authentication.jsp");
        Map<String, Object> sessionAtts = getSession();

        this.cl = (Config_Authentication) sessionAtts.get("LDAP_CONFIG");
        if (this.cl.getEncPassword() != null && this.cl.getEncPassword().length() > 0)
        {
            String decPass = EncryptHelper.decrypt(this.cl.getEncPassword());
            this.cl.setLdapPassword(decPass);
        }
        // For example, paramNameToSet "vSOAdmin" with chosenValue "cn=admins" sets only the
        // vSOAdmin field.
        if (getParamNameToSet() != null && getParamNameToSet().equals("ldapUserLookupBase"))
            this.cl.setLdapUserLookupBase(getChosenValue());
        else if (getParamNameToSet() != null && getParamNameToSet().equals("ldapGroupLookupBase"))
            this.cl.setLdapGroupLookupBase(getChosenValue());
        else if (getParamNameToSet() != null && getParamNameToSet().equals("vSOAdmin"))
            this.cl.setVSOAdmin(getChosenValue());

        this.validationErrors = this.cl.validateConfiguration(this.ce);
        // Removing the session copy makes the next prepare start from a new Config_Authentication.
        sessionAtts.remove("LDAP_CONFIG");

        return "success";
    }

    @Override
    public Config_Authentication getModel()
    {
        return this.cl;
    }

    public int getDomainOrOuType()
    {
        return LdapElement.DOMAIN_OR_OU;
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

    /**
     * Count from the last validation run by input, execute or fromBrowser.
     */
    public int getValidationErrorsSize()
    {
        return this.validationErrors.size();
    }

    public String getChosenValue()
    {
        return this.chosenValue;
    }

    public void setChosenValue(String chosenValue)
    {
        this.chosenValue = chosenValue;
    }

    public String getParamNameToSet()
    {
        return this.paramNameToSet;
    }

    public void setParamNameToSet(String paramNameToSet)
    {
        this.paramNameToSet = paramNameToSet;
    }
}
