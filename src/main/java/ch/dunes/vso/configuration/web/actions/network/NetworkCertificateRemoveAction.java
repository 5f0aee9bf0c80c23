/*
 * Removes one stored certificate from the network configuration. The certificate identifier
 * arrives from the request through setCertificate. execute passes it to the configuration and
 * turns the outcome into a notice or an error message. prepare only looks up the configuration and
 * runs no validation.
 */
package ch.dunes.vso.configuration.web.actions.network;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import com.opensymphony.xwork2.ModelDriven;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkCertificateRemoveAction extends BaseAction implements
		ModelDriven<Config_Network> {

	private static Logger log = LoggerFactory.getLogger(NetworkCertificateRemoveAction.class);

	private static final long serialVersionUID = 1L;

	private Config_Network cn = null;
	/**
	 * Identifier of the certificate to remove, as sent by the page.
	 */
	private String certificate;
	private int requestId;

	public NetworkCertificateRemoveAction() {

	}

	@Override
	public void prepare() throws Exception {
		
		super.prepare();
		VSOConfiguration vc = super.getConfig();
		ConfigurationEntry ce = vc.getConfigurationEntry("network");
		this.cn = (Config_Network) ce.getConfigElement();

	}

	public String execute() throws Exception {
		
		log.debug("Executing NetworkCertificateRemoveAction");
		
		// null means the removal succeeded; otherwise the returned text is appended to the failure
		// message after a colon.
		String error = cn.removeSelectedCertificate(certificate);
		if(error == null) {
			addMessage(Message.NOTICE, getText("network.certificate.remove.success"));
		} else {
			addMessage(Message.ERROR, getText("network.import.certificate.remove.fail") + ": " + error);
		}
		// Returns SUCCESS in both cases; only the message tells the outcome.
		return SUCCESS;
	}

	@Override
	public Config_Network getModel() {
		return this.cn;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

}
