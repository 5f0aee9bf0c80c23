/*
 * Loads the certificate configuration entry for display. prepare looks the entry up and checks its
 * dependencies. Only when no dependency fails does prepare reload the keystore element and
 * validate it, so in the failing case the model and validationErrors stay null. execute then picks
 * the view: the disabled page if the embedded database is selected, the dependency page if
 * dependencies failed, and otherwise success with the keystore element as the model.
 */
package ch.dunes.vso.configuration.web.actions.keystore;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the action for the VS-O certificate page
 */
public class KeyStoreAction extends BaseAction implements ModelDriven<Config_KeyStore> {

    private static Logger log = LoggerFactory.getLogger(KeyStoreAction.class);
    private static final long serialVersionUID = 1L;
    private Config_KeyStore ck = null;
    private List<ValidationElement> validationErrors = null;
    private ConfigurationEntry ce;
    private List<ConfigurationEntry> dependencyErrors;

    @Override
    public void prepare() throws Exception {
        super.prepare();
        setHasTabs(false);
        VSOConfiguration vc = getConfig();
        // The same "certificate" key is used by every keystore action to reach the shared keystore
        // configuration element.
        ce = vc.getConfigurationEntry("certificate");
        dependencyErrors = checkDependencies(ce);
        // A null list and an empty list both mean that no dependency failed.
        if (dependencyErrors == null || dependencyErrors.size() == 0) {
            ck = (Config_KeyStore) ce.getConfigElement();
            // The loaded flag is reset right before loadConfiguration is called with a null
            // argument. Validation then runs against the state that call produced, on every
            // request.
            ck.setLoaded(false);
            ck.loadConfiguration(null);
            validationErrors = ck.validateConfiguration(ce);
        }
    }

    @Override
    public String execute() throws Exception {
        log.debug("Executing KeyStoreAction");
        if (isEmbeddedDatabaseSelected()) {
            // The list is emptied so the disabled page shows no validation errors. It is null
            // whenever dependencies failed in prepare, hence the null check.
            if (validationErrors != null) {
                validationErrors.clear();
            }
            setTemplatePath("/WEB-INF/pages", "disabled_embedded_db.jsp");
            return "disabled";
        }
        // This check comes after the embedded-database check, so a disabled setup wins over
        // dependency failures.
        if (dependencyErrors.size() > 0) {
            setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
        return "success";
    }

    public Config_KeyStore getModel() {
        return ck;
    }

    public List<ValidationElement> getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(List<ValidationElement> validationErrors) {
        this.validationErrors = validationErrors;
    }

    public int getValidationErrorsSize() {
        return this.validationErrors.size();
    }

    public List<ConfigurationEntry> getDependencyErrors() {
        return dependencyErrors;
    }

    public void setDependencyErrors(List<ConfigurationEntry> dependencyErrors) {
        this.dependencyErrors = dependencyErrors;
    }
}
