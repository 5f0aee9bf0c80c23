/*
 * Shows the plugin configuration page. prepare loads the "plugins" entry and calls
 * loadFromStream(null) on its Config_Plugin. It then passes the model every configuration element
 * the SDK loader holds and validates the result. execute checks the entry's dependencies and
 * routes either to a page listing them or to "success". The entry is kept in a field because
 * execute needs it after prepare.
 */
package ch.dunes.vso.configuration.web.actions.plugin;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginAction extends BaseAction implements ModelDriven<Config_Plugin> {

	private static Logger log = LoggerFactory.getLogger(PluginAction.class);

	private Config_Plugin cp = null;
	private List<ValidationElement> validationErrors = null;
	private ConfigurationEntry ce;
	private List<ConfigurationEntry> dependencyErrors;

	public void prepare() throws Exception {
		super.prepare();
		
		setHasTabs(false);
		
		VSOConfiguration vc = getConfig();
		
		ce = vc.getConfigurationEntry("plugins");
		
		cp = (Config_Plugin)ce.getConfigElement();
		
		cp.loadFromStream(null);
		
		// Plugins are set up before validation, so the validation sees the elements just passed
		// in.
		cp.setupPlugins(vc.getSdkLoader().getAllConfigurationElements());

		validationErrors = cp.validateConfiguration(ce);
	}


	public String execute() throws Exception {
		log.debug("Executing PluginAction");
		
		dependencyErrors = checkDependencies(ce);
		// Only a non-empty dependency list switches to depends.jsp and the "depends" result;
		// validation errors alone keep "success".
		if (dependencyErrors.size() > 0) {
			setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
		
		return "success";
	}

	public Config_Plugin getModel() {
		return cp;
	}

	
	public List<ValidationElement> getValidationErrors() {
		return validationErrors;
	}

	public void setValidationErrors(List<ValidationElement> validationErrors) {
		this.validationErrors = validationErrors;
	}
	
	public int getValidationErrorsSize() {
		return validationErrors.size();
	}

	public List<ConfigurationEntry> getDependencyErrors() {
		return dependencyErrors;
	}


	public void setDependencyErrors(Vector<ConfigurationEntry> dependencyErrors) {
		this.dependencyErrors = dependencyErrors;
	}
}
