/*
 * Fetches and stores the certificate served at a URL entered on the network page. prepare loads
 * and validates the network configuration. execute asks it to fetch from newRemoteUrl, reports the
 * result and clears the URL.
 */
package ch.dunes.vso.configuration.web.actions.network;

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

public class NetworkApproveRemoteCertificateAction extends BaseAction
		implements ModelDriven<Config_Network> {

	private static Logger log = LoggerFactory.getLogger(NetworkApproveRemoteCertificateAction.class);
	
	private Config_Network cn = null;
	private List<ValidationElement> validationErrors = null;

	public NetworkApproveRemoteCertificateAction() {

	}

	@Override
	public void prepare() throws Exception {
		
		super.prepare();
		VSOConfiguration vc = super.getConfig();
		ConfigurationEntry ce = vc.getConfigurationEntry("network");
		this.cn = (Config_Network) ce.getConfigElement();
		validationErrors = cn.validateConfiguration(ce);

	}

	@Override
	public String execute() throws Exception {

		// A null return means the certificate was stored; any other value is the error text shown
		// to the user.
		String error = cn.doGetCertificateRemote(cn.getNewRemoteUrl());
		if(error == null) {
			addMessage(Message.NOTICE, getText("network.certificate.load.url.save.success"));
		} else {
			// The URL fills the message's placeholder, and the error text is appended after a
			// space.
			addMessage(Message.ERROR, getText("network.import.certificate.save.fail", new String[] { cn.getNewRemoteUrl() })+ " " + error);
		}
		// Cleared on both outcomes, after the message has used it, so the URL field is empty when
		// the page is shown again.
		cn.setNewRemoteUrl(null);
		return SUCCESS;
	}

	@Override
	public Config_Network getModel() {
		return this.cn;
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
