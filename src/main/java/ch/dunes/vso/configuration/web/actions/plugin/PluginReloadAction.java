/*
 * Reloads SDK plugins on request. execute makes the SDK loader load its configuration elements
 * again and reinitialises plugin configuration. It then stores the configuration back with
 * setConfig and adds a success message; PluginInstallAction runs the same sequence after an
 * install.
 */
package ch.dunes.vso.configuration.web.actions.plugin;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginReloadAction extends BaseAction {

	private static Logger log = LoggerFactory.getLogger(PluginReloadAction.class);
	private static final long serialVersionUID = 1L;

	public void prepare() throws Exception {
		super.prepare();
		setHasTabs(false);
	}
	
	/**
	 * Reload SDK plugins
	 */
	public String execute() throws Exception {
		log.debug("Executing PluginReloadAction");
		VSOConfiguration config = getConfig();
		// Elements are loaded before plugin configuration is initialised, the same order
		// PluginInstallAction uses.
		config.getSdkLoader().loadConfigurationElements();
		config.initPluginsConfiguration();
		setConfig(config);
		addActionMessage(getText("plugin.reload.success"));
		
		return "success";
	}

}
