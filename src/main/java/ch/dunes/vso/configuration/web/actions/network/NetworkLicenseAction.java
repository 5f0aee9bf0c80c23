/*
 * Shows the network configuration page. prepare loads the "network" entry's Config_Network as the
 * model and keeps the errors from validating it against that entry. execute only logs and returns
 * "success".
 */
package ch.dunes.vso.configuration.web.actions.network;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkLicenseAction extends BaseAction implements ModelDriven<Config_Network>{

	private static final long serialVersionUID = 6221060803013526976L;
	private static Logger log = LoggerFactory.getLogger(NetworkAction.class);

	private Config_Network cn = null;
	private List<ValidationElement> validationErrors = null;
	
	public void prepare() throws Exception {
		super.prepare();
		
		VSOConfiguration vc = getConfig();
		
		ConfigurationEntry ce = vc.getConfigurationEntry("network");
		cn = (Config_Network)ce.getConfigElement();
		// Validation runs again on each request, so the page lists the current errors.
		// getValidationErrorsSize relies on this having set a non-null list.
		validationErrors = cn.validateConfiguration(ce);
	}


	public String execute() throws Exception {
		log.debug("Executing NetworkAction");
		return "success";
	}

	public Config_Network getModel() {
		return cn;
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

}
