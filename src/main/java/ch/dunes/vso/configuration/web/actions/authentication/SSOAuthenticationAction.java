/*
 * Backs the single sign-on settings page as a model-driven web action, where each request first
 * runs prepare to load the authentication configuration entry and then one handler. The Config_SSO
 * model is created lazily by getSSOConfig and shared by every handler. Handlers move the model's
 * SSO mode between "new", "registered" and "approved", calling saveState after each change.
 * Registering and unregistering go through the SSO admin service, and removal also clears the
 * keystore cache. Outcomes are reported through addMessage, and most handlers return the input
 * page; failures whose text mentions "certificate" get a dedicated localized message.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.authentication.Config_SSO;

import com.opensymphony.xwork2.ModelDriven;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.services.ISsoKeystoreService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOAuthenticationAction extends BaseAction implements ModelDriven<Config_SSO> {
    private static final long serialVersionUID = 1L;
    private static Logger log = LoggerFactory.getLogger(SSOAuthenticationAction.class);

    private ConfigurationEntry configEntry;
    private Config_SSO ssoConf;
    private List<ValidationElement> validationErrors;
    private String chosenValue;
    private String paramNameToSet;

    /**
     * Records whether the last unregister attempt threw; prepare resets it to false on every
     * request.
     */
    private boolean unregisterSSOFailed;

    /**
     * Both services are looked up from SharedBootstrap once for each action instance, when the
     * action is constructed.
     */
    private final ISsoAdminService ssoAdminService = (ISsoAdminService)SharedBootstrap.getBean(ISsoAdminService.class);
    private final ISsoKeystoreService ssoKeystoreService = (ISsoKeystoreService)SharedBootstrap.getBean(ISsoKeystoreService.class);

    @Override
    public synchronized void prepare() throws Exception {
        try{
            setUnregisterSSOFailed(false);
            this.configEntry = getAuthenticationConfig();
        } catch (Throwable e) {
            // Checks only this throwable's own message, case-insensitively, not its cause as
            // isCertificateError does.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("certificate")) {
                addMessage(Message.ERROR, getText("authentication.admin.certificate.error"));
            } else {
                addMessage(Message.ERROR, e.getMessage());
                log.error("registerSSO", e);
            }
        }
        super.prepare();
        this.setSelectedTabName("authentication");
    }

    /**
     * Creates the model on first use. Because createInstance returns null on failure, a failed
     * creation is attempted again on the next call.
     */
    public Config_SSO getSSOConfig() {
        if(this.ssoConf == null) {
            try {
                ssoConf = createInstance();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
        }
        return ssoConf;
    }

    public void setSSOConfig(Config_SSO ssoConf) {
        this.ssoConf = ssoConf;
    }

    /**
     * Any Throwable from the constructor, errors included, is logged and turned into a null result
     * instead of being thrown.
     */
    protected Config_SSO createInstance() throws IOException
    {
        Config_SSO config = null;
        try {
            config = new Config_SSO();
        } catch (Throwable t) {
            t.printStackTrace();
            log.error(t.getMessage(), t);
        }
        return config;
    }

    public void setUnregisterSSOFailed(boolean value) {
        unregisterSSOFailed = value;
    }

    public boolean isUnregisterSSOFailed() {
        return unregisterSSOFailed;
    }

    @Override
    public String input() throws Exception
    {
        log.debug("Executing AuthenticationAction");
        String result = super.input();
        // Validates against the loaded entry so that the page can show the current configuration
        // problems.
        this.validationErrors = getSSOConfig().validateConfiguration(configEntry);
        return result;
    }

    @Override
    public String execute() throws Exception {
        log.debug("Executing SSOAuthenticationAction");
        super.execute();
        // The model is only stored into the configuration entry when saveState reports success.
        // Validation errors still lead to "success", with an error notice instead of the success
        // notice.
        if(getSSOConfig().saveState()) {
            this.configEntry.setConfigElement(getSSOConfig());
            this.configEntry.setElementClassName(getSSOConfig().getClass().getName());
            this.validationErrors = getSSOConfig().validateConfiguration(configEntry);
            if (this.validationErrors.size() > 0)
                addMessage(Message.ERROR, getText("ldap.save.failure"));
            else
                addMessage(Message.NOTICE, getText("ldap.save.success"));
            return "success";
        } else {
            addMessage(Message.ERROR, getText("ldap.save.error"));
            return "error";
        }
    }

    @Override
    public Config_SSO getModel() {
        return getSSOConfig();
    }

    public String approveSSO() throws Exception {
        Config_SSO configSSO = getModel();
        // The tolerance must be a whole number, zero or more. On failure the input page is shown
        // again instead of returning "error".
        if(!NumberUtils.isNumber(configSSO.getSsoClockTolerance())  || NumberUtils.toInt(configSSO.getSsoClockTolerance(), -1) < 0) {
            // A value such as "1.5" passes isNumber, but toInt falls back to -1, so it is rejected
            // here as well as "-3" or "abc".
            addMessage(Message.ERROR, getText("authentication.sso.clockTolerance.error"));
            return super.input();
        }

        // The admin group must be non-empty and must contain a backslash; otherwise "error" is
        // returned and the mode stays unchanged.
        if(configSSO.getAdminGroup() == null || configSSO.getAdminGroup().length() <= 0 || !configSSO.getAdminGroup().contains("\\")){
            addMessage(Message.ERROR, getText("authentication.sso.please.choose"));
            return "error";
        }
        configSSO.setSsoMode("approved");
        configSSO.saveState();
        addMessage(Message.NOTICE, getText("authentication.admin.approve.done"));
        return "success";
    }
    /**
     * Returns the localized text of the first failing check, in order password, username, admin
     * URL, token service URL, or null when all pass. The URL checks open network connections
     * through cannonizeURL, and only whether it returned null is used.
     */
    public String validateInput(Config_SSO configSSO){
        
        if(configSSO.getSsoPassword() == null || configSSO.getSsoPassword().trim().length() == 0) {
            return getText("authentication.admin.password.error");
        }

        if(configSSO.getSsoUsername() == null || configSSO.getSsoUsername().trim().length() == 0) {
            return getText("authentication.admin.username.error");
        }
        String s = cannonizeURL(configSSO.getAdminUrl());
        if(s == null) {
            return getText("authentication.admin.url.error");
        }
        s = cannonizeURL(configSSO.getTokenServiceUrl());
        if (s == null) {
            return getText("authentication.sso.url.error");
        }
        return null;
    }    

    /**
     * Steps run in order: validate, persist "sso" as the default authentication mode, create the
     * admin client on the server, then mark the mode registered and load the group list. The
     * default mode is saved before the server call, so it remains saved if that call throws.
     */
    public String registerSSO() throws Exception {
        log.debug("Executing registerSSO");

        try {
            setUnregisterSSOFailed(false);
            Config_SSO configSSO = getModel();

            String error = validateInput(configSSO);
            if( error != null)
            {
               addMessage(Message.ERROR, error);
               return super.input();
            }
            configSSO.saveDefaultAuthenticationMode("sso");
            configSSO.saveState();

            ssoAdminService.createSSOAdminClient(
                    configSSO.getTokenServiceUrl(),
                    configSSO.getAdminUrl(),
                    configSSO.getSsoUsername(),
                    configSSO.getSsoPassword());

            addMessage(Message.NOTICE, getText("authentication.admin.register.done"));

            configSSO.setSsoMode("registered");
            configSSO.saveState();
            boolean initialized = configSSO.initGroupList();
            if(!initialized){
                // The identity hash of this action instance is appended to tell requests apart in
                // the message.
                addMessage(Message.ERROR, "Cannot connect to the SSO Server "+System.identityHashCode(this));
            }
        } catch (Throwable e) {
            log.error("registerSSO", e);
            if (isCertificateError(e)) {
                addMessage(Message.ERROR, getText("authentication.admin.certificate.error"));
            } else {
                addMessage(Message.ERROR, e.getMessage());
            }
        }
        // Runs after failures too, so the entry always reflects the current model when the input
        // page is rendered.
        this.configEntry.setConfigElement(getSSOConfig());
        this.configEntry.setElementClassName(getSSOConfig().getClass().getName());
        return super.input();
    }    

    /**
     * Only the password is checked up front. Any failure from the service or the local removal
     * sets unregisterSSOFailed and keeps the local configuration unless removal already ran.
     */
    public String unregisterSSO() throws Exception {
        try {
            log.debug("Unregistering SSO configuration...");

            Config_SSO configSSO = getModel();
            String ssoPassword = configSSO.getSsoPassword();
            if (StringUtils.isEmpty(ssoPassword)) {
                addMessage(Message.ERROR, getText("authentication.admin.password.error"));
                return super.input();
            }
            String ssoUserName = configSSO.getSsoUsername();

            ssoAdminService.unregisterSSOAdminClient(
                    configSSO.getTokenServiceUrl(),
                    configSSO.getAdminUrl(),
                    ssoUserName,
                    ssoPassword);

            removeSSOConfiguration(configSSO);
            addMessage(Message.NOTICE, getText("authentication.admin.unregister.done"));
            setUnregisterSSOFailed(false);
        } catch (Throwable e) {           
            setUnregisterSSOFailed(true);
            log.error("unregisterSSO", e);
            if (isCertificateError(e)) {
                addMessage(Message.ERROR, getText("authentication.admin.certificate.error"));
            } else {
                // The raw exception message is prefixed to the localized failure text.
                addMessage(Message.ERROR, e.getMessage() + " " + getText("authentication.admin.unregister.failed"));
            }
        }
        return super.input();
    }

    /**
     * Removes the local SSO setup without contacting the admin service, and clears the unregister
     * failure flag.
     */
    public String deleteSSOConfiguration() throws Exception {
        log.debug("Deleting SSO configuration...");
        Config_SSO configSSO = getModel();
        removeSSOConfiguration(configSSO);
        addMessage(Message.NOTICE, getText("authentication.admin.delete.sso.done"));
        setUnregisterSSOFailed(false);
        return super.input();
    }

    /**
     * Reloads the group list on the model; the boolean result is ignored here.
     */
    public String filterSSOGroups() throws Exception {
        log.debug("Filtering SSO groups...");
        getModel().initGroupList();
        return super.input();
    }

    public String inputNoValidation() throws Exception
    {
        log.debug("Executing AuthenticationAction");
        return super.input();
    }

    /**
     * Persists the advanced display flag immediately, before the page is shown again.
     */
    public String submitShowAdvanced() throws Exception
    {
        Config_SSO configSSO = getModel();
        configSSO.setAdvancedSSOMode(true);
        configSSO.saveState();
        return super.input();
    }

    public String submitShowBasic() throws Exception {
        Config_SSO configSSO = getModel();
        configSSO.setAdvancedSSOMode(false);
        configSSO.saveState();
        return super.input();
    }

    /**
     * Overload without arguments that fixes the page template to the authentication JSP.
     */
    public void setTemplatePath()
    {
        super.setTemplatePath("authentication.jsp");
    }

    public List<ValidationElement> getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(List<ValidationElement> validationErrors) {
        this.validationErrors = validationErrors;
    }

    /**
     * Requires validationErrors to have been set by input or execute first.
     */
    public int getValidationErrorsSize() {
        return validationErrors.size();
    }

    public String getChosenValue() {
        return chosenValue;
    }

    public void setChosenValue(String chosenValue) {
        this.chosenValue = chosenValue;
    }

    public String getParamNameToSet() {
        return paramNameToSet;
    }

    public void setParamNameToSet(String paramNameToSet) {
        this.paramNameToSet = paramNameToSet;
    }    

    /**
     * Clears cached keystore entries, resets the mode to "new", saves it, and reloads the group
     * list from the reset configuration.
     */
    private void removeSSOConfiguration(Config_SSO configSSO) {
        ssoKeystoreService.deleteAndFlushKeystoreCache();
        configSSO.setSsoMode("new");
        configSSO.saveState();
        configSSO.initGroupList();
    }

    /**
     * Looks, case-insensitively, for "certificate" in the message of the throwable and of its
     * direct cause only. For example, a wrapper with message "failed" whose cause says
     * "Certificate expired" yields true, but a match nested two causes deep yields false.
     */
    public static boolean isCertificateError(Throwable e) {
        String errorMessage = e.getMessage();
        if((errorMessage != null) && errorMessage.toLowerCase().contains("certificate")) {
            return true;
        }
        Throwable cause = e.getCause();
        if(cause != null) {
            errorMessage = cause.getMessage();
            if((errorMessage != null) && errorMessage.toLowerCase().contains("certificate")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for blank input, a scheme other than http or https, a malformed URL, a missing
     * host, or a host that cannot be reached. Reachability is checked by opening and closing a TCP
     * socket. The result uses the canonical host name when it differs from the given one.
     */
    private String cannonizeURL(String url) {
        URL u = null;
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        String url_l = url.toLowerCase();
        if(!(url_l.startsWith("http://") || url_l.startsWith("https://"))) {
            return null;
        }
        Socket s = null;
        try {
            u = new URL(url);
            String h = u.getHost();
            if (h == null || h.trim().length() == 0) {
                return null;
            }
            // Fall back to the protocol's default port when the URL has none
            s = new Socket(h, u.getPort() != -1 ? u.getPort() : u.getDefaultPort());
            s.close();
            // The rebuilt URL passes u.getPort(), which is -1 when the URL had no port, so the
            // port stays omitted even though the socket used the default.
            InetAddress ia = InetAddress.getByName(h);
            String host = ia.getCanonicalHostName();
            if(!h.equals(host)) {
                return new URL(u.getProtocol(), host, u.getPort(), u.getFile()).toString();
            } else {
                return u.toString();
            }
        } catch (MalformedURLException e) {
            // UnknownHostException and MalformedURLException are both IOExceptions; each of the
            // three branches returns null.
            return null;
        } catch (UnknownHostException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
