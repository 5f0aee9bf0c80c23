/*
 * Saves the network configuration as submitted and shows it again with fresh validation results.
 * prepare fetches and validates the network configuration. execute refreshes the address list,
 * writes the configuration with saveToStream, validates it again and adds a success notice.
 */
package ch.dunes.vso.configuration.web.actions.network;

import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkConfigurationAction extends BaseAction implements ModelDriven<Config_Network> {

	private static final long serialVersionUID = -6710884822267576959L;

	private static Logger log = LoggerFactory.getLogger(NetworkConfigurationAction.class);
	
	/**
	 * Kept as a field because execute validates against the same entry that prepare looked up.
	 */
	private ConfigurationEntry ce = null;
	private Config_Network cn = null;
	private List<ValidationElement> validationErrors = null;
	private String[] ipAddresses;
	
	public NetworkConfigurationAction() {
	}

	@Override
	public void prepare() throws Exception {
		super.prepare();
		VSOConfiguration vc = super.getConfig();
		ce = vc.getConfigurationEntry("network");
		this.cn = (Config_Network) ce.getConfigElement();
		validationErrors = cn.validateConfiguration(ce);

	}
	
	public String execute() throws Exception { 

		log.debug("Executing NetworkSaveAction");
		
		ipAddresses = IPHelper.getIPAddresses();
		cn.saveToStream(null);
		// Validate again after the write so the page lists errors for what was just saved, not for
		// the state seen in prepare.
		validationErrors = cn.validateConfiguration(ce);
		// The notice is added whatever the new validation found; errors show only through
		// validationErrors.
		addMessage(Message.NOTICE, getText("network.configuration.save.success"));
		return SUCCESS;
	}

	@Override
	public Config_Network getModel() {
		return cn;
	}
	
	public List<ValidationElement> getValidationErrors(){
		return validationErrors;
	}
	
	public void setValidationErrors(List<ValidationElement> validationErrors){
		this.validationErrors = validationErrors;
	}
	
	public int getValidationErrorsSize(){
		// null counts as no errors, for instance when no list has been assigned yet.
		if (validationErrors == null) {
			return 0;
		}
		return validationErrors.size();
	}

	public String[] getIpAddresses() {
		return ipAddresses;
	}

	public void setIpAddresses(String[] ipAddresses) {
		this.ipAddresses = ipAddresses;
	}
}
