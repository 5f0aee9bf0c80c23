/*
 * Saves the plugin configuration edited on the plugin page. prepare takes Config_Plugin from the
 * "plugins" entry and exposes it as the model for request values. execute then calls saveState on
 * it. Unlike PluginAction, this action neither reloads nor validates the model.
 */
package ch.dunes.vso.configuration.web.actions.plugin;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginSaveAction extends BaseAction implements ModelDriven<Config_Plugin> {

	private static Logger log = LoggerFactory.getLogger(PluginSaveAction.class);

	private Config_Plugin cp = null;
	private List<ValidationElement> validationErrors = null;

	public void prepare() throws Exception {
		super.prepare();
		
		setHasTabs(false);
		
		VSOConfiguration vc = getConfig();
		
		ConfigurationEntry ce = vc.getConfigurationEntry("plugins");
		
		cp = (Config_Plugin)ce.getConfigElement();
	}


	public String execute() throws Exception {
		log.debug("Executing PluginSaveAction");
		// Saves whatever state the model holds after request values were applied; nothing is
		// checked first.
		cp.saveState();
		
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
	
	/**
	 * validationErrors is never filled by this action, so setValidationErrors must be called
	 * before this.
	 */
	public int getValidationErrorsSize() {
		return validationErrors.size();
	}

}
