/*
 * Struts action that saves the LDAP settings of the authentication entry. prepare fetches the
 * entry and makes its stored Config_Authentication the model, or a new one when the entry holds
 * another type. input only validates, and execute calls saveState and then validates on both
 * outcomes, so the page always has a fresh error list.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

public class LdapLookupAction extends BaseAction implements ModelDriven<Config_Authentication>
{
    private static final long serialVersionUID = 39881136352446492L;

    private Config_Authentication cl;

    /**
     * Stored authentication entry; validation reads it as context.
     */
    private ConfigurationEntry ce;

    private List<ValidationElement> validationErrors = null;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        setSelectedTabName("authentication");

        this.ce = getAuthenticationConfig();
        // The model is the stored object itself, so form values are written into it before
        // saveState runs; in SSO mode the entry holds the SSO settings, and the LDAP ones are read.
        Object element = this.ce.getConfigElement();
        this.cl = element instanceof Config_Authentication ? (Config_Authentication) element : new Config_Authentication();
    }

    @Override
    public String input() throws Exception
    {
        // Validation follows the parent input, so the page gets errors for the model as loaded.
        String result = super.input();
        this.validationErrors = this.cl.validateConfiguration(this.ce);

        return result;
    }

    @Override
    public String execute() throws Exception
    {
        // The parent result is not used; the outcome depends only on saveState.
        super.execute();

        // The message is added before validation, so a successful save can still show validation
        // errors next to the notice.
        if (this.cl.saveState())
        {
            addMessage(Message.NOTICE, getText("ldap.save.success"));
            this.validationErrors = this.cl.validateConfiguration(this.ce);
            return "success";
        } else
        {
            addMessage(Message.ERROR, getText("ldap.save.error"));
            this.validationErrors = this.cl.validateConfiguration(this.ce);
            return "error";
        }
    }

    @Override
    public Config_Authentication getModel()
    {
        return this.cl;
    }

    /**
     * Type constants from LdapElement offered to the page.
     */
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
     * Needs input or execute to have run first.
     */
    public int getValidationErrorsSize()
    {
        return this.validationErrors.size();
    }

}
