/*
 * Struts action that loads a configuration from an uploaded, password-protected file. The
 * framework binds the upload as fileToImport together with its file name and content type, the
 * password and the importIdentity flag. prepare caches the configuration. execute refreshes the
 * plugin element, checks the upload and then reads the file twice, once for the general part and
 * once for the rest. Failed checks give "error", an import exception gives "input", and a
 * completed import gives "success".
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;

import java.io.File;
import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports a configuration from an uploaded vmoconfig-file.
 * 
 */
public class ImportConfigAction extends BaseAction
{

	private static Logger log = LoggerFactory.getLogger(ImportConfigAction.class);

	public static final String FILE_EXTENSION = "vmoconfig";

	private File fileToImport;

	private String fileName;

	private String contentType;

	private String password;

	private VSOConfiguration vc;

	private String inputText;

	/**
	 * Defaults to true, so identity data is imported unless the request sets it to false; the same
	 * value is passed to both import calls.
	 */
	private Boolean importIdentity = true;

	public String getInputText()
	{
		return inputText;
	}

	public void setInputText(String inputText)
	{
		this.inputText = inputText;
	}

	@Override
	public void prepare() throws Exception
	{
		super.prepare();
		this.vc = this.getConfig();
	}

	@Override
	public String execute() throws Exception
	{
		log.debug("Executing ImportConfigAction");

		// Make sure output is setup, this might have changed between importing
		// and exporting.
		Config_Plugin cp = (Config_Plugin) this.vc.getConfigurationEntry("plugins").getConfigElement();
		cp.setupPlugins(this.vc.getSdkLoader().getAllConfigurationElements());

		String returnString = "success";

		// A missing upload while inputText holds text is reported as file-not-found. This branch
		// has to come before the plain missing-file branch, because both test for a null file.
		if (this.getFileToImport() == null && this.getInputText() != null && this.getInputText().length() > 0)
		{
			this.addMessage(Message.ERROR, this.getText("general.file.notfound"));
			returnString = "error";
		}

		else if (this.getFileToImport() == null)
		{
			this.addMessage(Message.ERROR, this.getText("general.import.config.file"));
			returnString = "error";
		}

		else if (!this.getFileToImportFileName().endsWith("." + FILE_EXTENSION))
		{
			this.addMessage(Message.ERROR, this.getText("general.import.file.type"));
			returnString = "error";
		}

		else if (!this.getFileToImport().canRead())
		{
			this.addMessage(Message.ERROR, this.getText("general.file.cannot.read"));
			returnString = "error";
		} else
		{
			try
			{
				// Each import opens its own FileInputStream, so both read the file from the start.
				// The general configuration is imported first, so if the second call throws, the
				// first import has already been applied.
				this.vc.importGeneralConfiguration(new FileInputStream(this.fileToImport), this.password,
						this.importIdentity);
				this.vc.importConfiguration(new FileInputStream(this.fileToImport), this.password, this.importIdentity);
			} catch (Exception ex)
			{
				ex.printStackTrace();
				log.error("Could not import configuration to file: " + ex.getMessage(), ex);
				this.addMessage(Message.ERROR, this.getText("general.import.config.failure") + ": "
						+ ex.getLocalizedMessage());
				// Returns at once, so the success notice below is skipped.
				return "input";
			}

			this.addMessage(Message.NOTICE, this.getText("general.import.config.successfull"));

		}
		return returnString;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setFileToImport(File fileToImport)
	{
		this.fileToImport = fileToImport;
	}

	public File getFileToImport()
	{
		return this.fileToImport;
	}

	public String getFileToImportFileName()
	{
		return fileName;
	}

	public void setFileToImportFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileToImportContentType()
	{
		return contentType;
	}

	public void setFileToImportContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public Boolean getImportIdentity()
	{
		return importIdentity;
	}

	public void setImportIdentity(Boolean importIdentity)
	{
		this.importIdentity = importIdentity;
	}
}
