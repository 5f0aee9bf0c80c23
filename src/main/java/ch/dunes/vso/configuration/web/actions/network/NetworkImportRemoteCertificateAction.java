/*
 * Fetches the certificate of a remote HTTPS server for the network configuration. prepare loads
 * the "network" entry's Config_Network into cn and validates it. That model is what getModel
 * exposes, so prepare must run before execute or getModel, which find cn null until then. execute
 * checks the trimmed remoteServerUrl, stores it on the model and asks the model for the remote
 * certificate. Each outcome is reported only as a message; every path returns "success".
 */
package ch.dunes.vso.configuration.web.actions.network;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import com.opensymphony.xwork2.ModelDriven;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkImportRemoteCertificateAction extends BaseAction implements ModelDriven<Config_Network> {
	private static Logger log = LoggerFactory.getLogger(NetworkImportRemoteCertificateAction.class);

	private Config_Network cn = null;
	private List<ValidationElement> validationErrors = null;
	private String ipAddresses[];
	private String selectedIp;
	private String remoteServerUrl;
	private List<X509Certificate> certificates = null;

	
	public void prepare() throws Exception {
		super.prepare();
		
		VSOConfiguration vc = getConfig();
		
		ConfigurationEntry ce = vc.getConfigurationEntry("network");
		cn = (Config_Network)ce.getConfigElement();
		validationErrors = cn.validateConfiguration(ce);
	}


	public String execute() throws Exception {
		log.debug("Executing NetworkImportRemoteCertificateAction");
		// A null or blank URL stops here. The setter trims, so "   " arrives as "". Each early
		// exit still returns "success", so the same page shows the message.
		if(StringUtils.isBlank(remoteServerUrl)) {
			addMessage(Message.ERROR, getText("network.import.cert.url.notext"));
			return "success";
		}
		if(this.remoteServerUrl.toLowerCase().startsWith("http://")) {
			addMessage(Message.ERROR, getText("network.error.use.https"));
			return "success";
		}
		String fullUrl = this.remoteServerUrl;
		if(!this.remoteServerUrl.contains("://")) {
			fullUrl = "https://" + this.remoteServerUrl;
		}
		try {
			// Built only to test the syntax; the URL object is discarded.
			new URL(fullUrl);
		}
		catch(MalformedURLException e) {
			addMessage(Message.ERROR, getText("network.import.certificate.invalid.url"));
			return "success";
		}
		
		// The model keeps this URL as pending. A failed fetch below clears it, as does
		// NetworkRejectRemoteCertificateAction.
		cn.setNewRemoteUrl(this.remoteServerUrl);
		try {
			Certificate cert = cn.getRemoteCertificate();
			// A null certificate is reported as already trusted; a non-null one adds no message
			// here.
			if(cert == null) {
				addMessage(Message.NOTICE, getText("network.certificate.trusted"));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			addMessage(Message.ERROR, getText("network.import.certificate.save.fail", new String[] {cn.getNewRemoteUrl()}));
			cn.setNewRemoteUrl(null);
		}
		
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
	
	/**
	 * Needs prepare to have filled validationErrors, which starts as null.
	 */
	public int getValidationErrorsSize() {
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


	public String getRemoteServerUrl() {
		return remoteServerUrl;
	}


	/**
	 * Strips surrounding whitespace; StringUtils.trim leaves null as null.
	 */
	public void setRemoteServerUrl(String remoteServerUrl) {
		this.remoteServerUrl = StringUtils.trim(remoteServerUrl);
	}

	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<X509Certificate> certificates) {
		this.certificates = certificates;
	}
}
