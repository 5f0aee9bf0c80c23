/*
 * Handles a change of the selected address on the network page. prepare loads the network
 * configuration and points the result at network.jsp with its title, so this action redraws that
 * page. execute refreshes the address list, puts the DNS name of the chosen address on the model
 * and flags "-1", the value NetworkAction uses for no choice. It always answers SUCCESS, so the
 * same page reappears along with any error message.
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

public class NetworkChangeIPAction extends BaseAction implements
		ModelDriven<Config_Network> {

	private static Logger log = LoggerFactory.getLogger(NetworkChangeIPAction.class);

	private Config_Network cn = null;
	private List<ValidationElement> validationErrors = null;
	private String[] ipAddresses;
	private String selectedIp;

	public NetworkChangeIPAction() {
	}

	@Override
	public void prepare() throws Exception {
		
		super.prepare();
		VSOConfiguration vc = super.getConfig();
		ConfigurationEntry ce = vc.getConfigurationEntry("network");
		this.cn = (Config_Network) ce.getConfigElement();
		// Set here because this action renders the network page rather than a page of its own.
		setTemplatePath("network.jsp");
		setTitleKey("network.network.title");
	}
	
	public String execute() throws Exception { 

		log.debug("Executing NetworkChangeIPAction");

		ipAddresses = IPHelper.getIPAddresses();
		// The looked-up name goes straight onto the model for the redrawn page to show.
		cn.setDNSName(IPHelper.getDNSNameForIP(selectedIp));
		// "-1" stands for no address chosen; it only adds an error message and does not change the
		// result.
		if(selectedIp.equals( "-1")) {
			addMessage(Message.ERROR, getText("network.error.no.ip"));
		}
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
		return validationErrors.size();
	}

	public String[] getIpAddresses() {
		return ipAddresses;
	}

	public void setIpAddresses(String[] ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public String getSelectedIp() {
		return selectedIp;
	}

	public void setSelectedIp(String selectedIp) {
		this.selectedIp = selectedIp;
	}

}
