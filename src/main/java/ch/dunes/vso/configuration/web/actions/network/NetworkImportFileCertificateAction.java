/*
 * Imports a certificate from an uploaded file into the network configuration. The upload arrives
 * through certificateFile, and its content type and file name arrive through the matching setters.
 * execute checks that a file came, rejects oversized ones and hands the file to the configuration,
 * turning the boolean result into a notice or an error. Every path answers SUCCESS, so the outcome
 * reaches the page only as a message.
 */
package ch.dunes.vso.configuration.web.actions.network;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import com.opensymphony.xwork2.ModelDriven;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkImportFileCertificateAction extends BaseAction implements
		ModelDriven<Config_Network> {

	private static Logger log = LoggerFactory.getLogger(NetworkImportFileCertificateAction.class);
	
	private Config_Network cn = null;
	private List<ValidationElement> validationErrors = null;
	/**
	 * Filled from the upload field; the ContentType and FileName fields follow the Struts naming
	 * rule of appending those suffixes to this property's name.
	 */
	private File certificateFile;
	private String certificateFileContentType;
	private String importResult;
	private String certificateFileFileName;

	public NetworkImportFileCertificateAction() {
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

		log.debug("Executing NetworkImportFileCertificateAction");
		// Stays false unless addCertificate returns true, so any skipped import reports failure.
		boolean certificateImported = false;

		// A request without an upload stops here with an error, before the size check reads the
		// file.
		if(getCertificateFile() == null) {
			addMessage(Message.ERROR, getText("network.import.certificate.file"));
			return SUCCESS;
		}
		// reject uploads larger than 5 MB
		if(certificateFile.length() > 5242880L) {
			// 5242880 is 5 × 1024 × 1024 bytes, so a file of exactly that size passes the check
			// above and one byte more lands here.
			addMessage(Message.ERROR, getText("network.import.certificate.file.too.big"));
			return SUCCESS;
		}

		if(certificateFile != null) {
			// The boolean from addCertificate alone picks the message below.
			certificateImported = cn.addCertificate(certificateFile);
		}

		if(certificateImported) {
			addMessage(Message.NOTICE, getText("network.import.certificate.save.success"));
		} else {
			addMessage(Message.ERROR, getText("network.import.file.certificate.save.fail"));
		}

		return SUCCESS;
	}

	@Override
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

	public File getCertificateFile() {
		return certificateFile;
	}

	public void setCertificateFile(File certificateFile) {
		this.certificateFile = certificateFile;
	}

	public String getImportResult() {
		return importResult;
	}

	public void setImportResult(String importResult) {
		this.importResult = importResult;
	}

	public String getCertificateFileContentType() {
		return certificateFileContentType;
	}

	public void setCertificateFileContentType(String certificateFileContentType) {
		this.certificateFileContentType = certificateFileContentType;
	}

	public String getCertificateFileFileName() {
		return certificateFileFileName;
	}

	public void setCertificateFileFileName(String certificateFileFileName) {
		this.certificateFileFileName = certificateFileFileName;
	}

}
