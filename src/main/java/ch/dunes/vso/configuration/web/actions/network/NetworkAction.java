/*
 * Shows and saves the server's chosen IP address. prepare reloads the network configuration and
 * validates it. input lists the machine's addresses with a display name for each and preselects
 * the configured one, and execute stores the address chosen in the form. Both methods rely on the
 * "-1" sentinel: input uses it when nothing is configured, and execute refuses to save it. execute
 * then writes the configuration and re-runs the entry's validation to choose between a success
 * notice and a failure notice.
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
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkAction extends BaseAction implements ModelDriven<Config_Network> {

	private static final long serialVersionUID = -2773223833820146809L;

	/**
	 * Value of selectedIp that means no address has been chosen.
	 */
	private static final String VOID_SELECTED_IP = "-1";

	private static Logger log = LoggerFactory.getLogger(NetworkAction.class);
	
	private ConfigurationEntry ce = null;
	private Config_Network cn = null;
	private List<ValidationElement> validationErrors = null;
	private String[] ipAddresses;
	private String selectedIp;
	private String[] dnsNames;
	private int requestId;

	public NetworkAction() {
	}

	@Override
	public void prepare() throws Exception {
		super.prepare();
		VSOConfiguration vc = super.getConfig();
		ce = vc.getConfigurationEntry("network");
		this.cn = (Config_Network) ce.getConfigElement();
		// Reload before validating so the errors reflect the loaded state.
		cn.loadFromStream(null);
		validationErrors = cn.validateConfiguration(ce);

	}
	
	public String input() throws Exception { 

		log.debug("Executing NetworkAction");

		ipAddresses = IPHelper.getIPAddresses();
		Vector<String> result = new Vector<String>();
		for(int i=0; i < ipAddresses.length; i++) {
			String dnsName = IPHelper.getDNSNameForIP(ipAddresses[i]);
			if(dnsName == null) {
				dnsName = ipAddresses[i];
			}
			result.add(dnsName);
		}
		// This local shadows the field; setDnsNames below is what stores it.
		String[] dnsNames = new String[result.size()];
		result.toArray(dnsNames);
		
		setDnsNames(dnsNames); 
		selectedIp = cn.getAdresseIp();
		if(selectedIp == null)
			selectedIp = VOID_SELECTED_IP; 
		
		return "input";
	}
	
	public String execute() throws Exception { 

		log.debug("Executing NetworkSaveAction");

		ipAddresses = IPHelper.getIPAddresses();
		// The address list is refreshed first so the form can be redrawn if the sentinel is
		// rejected.
		if(VOID_SELECTED_IP.equals(selectedIp)){
			addMessage(Message.ERROR, getText("network.error.no.ip"));
			return ERROR;
		} 
		cn.setIpAddress(selectedIp);
		cn.saveToStream(null);
		ce.doValidation();
		// The notice depends on the entry's final state after doValidation, not merely on
		// saveToStream having returned.
		if (ce.getFinalState() == ConfigurationEntry.STATE_FAILED) {
			addMessage(Message.ERROR, getText("network.configuration.save.failure"));
		} else {
			addMessage(Message.NOTICE, getText("network.configuration.save.success"));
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

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String[] getDnsNames() {
		return dnsNames;
	}

	public void setDnsNames(String[] dnsNames) {
		this.dnsNames = dnsNames;
	}

}
