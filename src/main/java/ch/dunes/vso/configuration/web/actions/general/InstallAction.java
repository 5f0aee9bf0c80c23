/*
 * Struts action that installs a plugin or app file uploaded through the admin console, spread over
 * two requests when a license must be accepted. accept checks the upload and installs a plugin, or
 * an app without a EULA, right away. An app with a EULA is copied to an installTemp file, and its
 * path and name go back to the page with the "accept" result. execute then gets tempFile,
 * tempFileName and cancel back; it deletes the copy on refusal or installs it if isInstallTempFile
 * accepts it. install runs the installer, turns its reported entries into messages and reloads the
 * plugin configuration.
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.io.FileHelper;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.general.InstallApp;
import ch.dunes.vso.configuration.web.commons.general.VSOAPPInstaller;
import ch.dunes.vso.sdk.conf.ConfigurationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of Struts Action for the Install page in the admin console.
 */
@SuppressWarnings("unused")
public class InstallAction extends BaseAction
{

	private static Logger log = LoggerFactory.getLogger(InstallAction.class);

	private static final long serialVersionUID = 1L;

	private File fileToInstall;

	private String fileName;

	private String contentType;

	private String inputText;

	private String eulaText;

	/**
	 * Path of the temporary copy made by accept. On the follow-up request it comes back from the
	 * client, so execute checks it with isInstallTempFile before using it.
	 */
	private String tempFile;

	/**
	 * Upload name kept alongside the temporary copy, because install passes the name to the
	 * installer while the copy itself ends in .tmp.
	 */
	private String tempFileName;

	private String cancel;

	public String getCancel()
	{
		return cancel;
	}

	public void setCancel(String cancel)
	{
		this.cancel = cancel;
	}

	public String getTempFileName()
	{
		return tempFileName;
	}

	public void setTempFileName(String tempFileName)
	{
		this.tempFileName = tempFileName;
	}

	public String getTempFile()
	{
		return tempFile;
	}

	public void setTempFile(String tempFile)
	{
		this.tempFile = tempFile;
	}

	public String getEulaText()
	{
		return eulaText;
	}

	public void setEulaText(String eulaText)
	{
		this.eulaText = eulaText;
	}

	public String getInputText()
	{
		return inputText;
	}

	public void setInputText(String inputText)
	{
		this.inputText = inputText;
	}

	public void setFileToInstall(File fileToInstall)
	{
		this.fileToInstall = fileToInstall;
	}

	public File getFileToInstall()
	{
		return this.fileToInstall;
	}

	public String getFileToInstallFileName()
	{
		return this.fileName;
	}

	public void setFileToInstallFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileToInstallContentType()
	{
		return this.contentType;
	}

	public void setFileToInstallContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String accept() throws Exception
	{
		this.setTemplatePath("installAccept.jsp");
		String returnString = "success";

		// The checks run in order and the first failing one sets "error"; a missing upload with
		// text in inputText is reported as file-not-found, ahead of the plain missing-file case.
		if (this.getFileToInstall() == null && this.getInputText() != null && this.getInputText().length() > 0)
		{
			this.addMessage(Message.ERROR, this.getText("general.file.notfound"));
			returnString = "error";
		}

		else if (this.getFileToInstall() == null)
		{
			this.addMessage(Message.ERROR, this.getText("general.select.file"));
			returnString = "error";
		}

		else if (!this.getFileToInstallFileName().endsWith(ConfigurationUtils.PLUGIN_SUFFIX)
				&& !this.getFileToInstallFileName().endsWith(ConfigurationUtils.APP_SUFFIX))
		{
			this.addMessage(Message.ERROR, this.getText("general.file.type"));
			returnString = "error";
		}

		else if (!this.getFileToInstall().canRead())
		{
			this.addMessage(Message.ERROR, this.getText("general.file.cannot.read"));
			returnString = "error";
		}
		// Apps may carry a license that has to be accepted first
		else if (this.fileName.endsWith(ConfigurationUtils.APP_SUFFIX))
		{

			// getEula reads the app from a fresh stream; a null result means there is no license
			// text, and the app is installed in this same request.
			this.eulaText = VSOAPPInstaller.getEula(new FileInputStream(this.getFileToInstall()));
			if (this.eulaText == null)
			{
				log.warn("No EULA found for " + this.getFileToInstallFileName());
				returnString = this.install(this.getFileToInstall(), this.getFileToInstallFileName());
			} else
			{
				// File.createTempFile puts the copy in java.io.tmpdir with the installTemp prefix
				// and .tmp suffix, which is exactly the shape isInstallTempFile accepts on the
				// next request.
				File newFile = File.createTempFile("installTemp", ".tmp");
				FileHelper.copyFile(this.getFileToInstall(), newFile);
				this.tempFile = newFile.getPath();
				this.tempFileName = this.getFileToInstallFileName();
				returnString = "accept";
			}
		} else
		{
			returnString = this.install(this.getFileToInstall(), this.getFileToInstallFileName());
		}

		return returnString;
	}

	@Override
	public String execute() throws Exception
	{
		log.debug("Executing InstallAction");

		// new File(null) throws NullPointerException, so execute depends on the request carrying
		// tempFile.
		File installFile = new File(this.tempFile);

		String returnString = "success";

		// Only the exact string "true" counts as a refusal; this path deletes the temp copy.
		if (this.getCancel() != null && this.getCancel().equals("true"))
		{
			this.addMessage(Message.WARNING, this.getText("general.install.save.license.refuse"));
			if (isInstallTempFile(installFile))
			{
				installFile.delete();
			}
		} else if (!isInstallTempFile(installFile))
		{
			// Reached when the path in tempFile does not resolve to an installTemp file directly
			// inside the temp directory, for example because it uses .. or a link to point
			// elsewhere; nothing is installed or deleted.
			log.warn("Rejected install file outside of the temporary directory: " + this.tempFile);
			this.addMessage(Message.ERROR, this.getText("general.file.notfound"));
			returnString = "error";
		} else
		{
			returnString = this.install(installFile, this.tempFileName);
		}

		return returnString;
	}

	/**
	 * Accepts only a file whose canonical parent equals the canonical java.io.tmpdir and whose
	 * name starts with installTemp and ends with .tmp. For example, with tmpdir /tmp,
	 * /tmp/installTemp123.tmp passes, while /tmp/sub/installTemp1.tmp fails because its parent
	 * differs.
	 */
	private static boolean isInstallTempFile(File file) throws IOException
	{
		File tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		File candidate = file.getCanonicalFile();
		String name = candidate.getName();
		return tempDir.equals(candidate.getParentFile()) && name.startsWith("installTemp") && name.endsWith(".tmp");
	}

	/**
	 * Runs the installer on the given file, reports its entries, reloads the plugin configuration
	 * and then deletes the file. installFileName is passed separately because the file on disk may
	 * be a .tmp copy.
	 */
	private String install(File installFile, String installFileName) throws FileNotFoundException, IOException
	{

		String returnString = "success";
		log.info("Installing file: " + installFileName);
		// throws IOException
		List<ConfigurationError> infoLines = InstallApp.installAppFile(installFile, installFileName);

		try
		{
			// A null or empty list counts as a clean success. Otherwise every entry is added at
			// its severity, and any Error entry sets "error" while the remaining entries are still
			// reported.
			if (infoLines != null && infoLines.size() != 0)
			{
				// Always add these messages to the action
				for (ConfigurationError ce : infoLines)
				{
					if (ce.severity == ConfigurationError.Severity.Error)
					{
						addMessage(Message.ERROR, ce.description);

						log.error("Error when installing file " + installFileName + " " + ce.description);
						returnString = "error";
					}
					else if (ce.severity == ConfigurationError.Severity.Warning)
					{
						addMessage(Message.WARNING, ce.description);
						log.info("Warning when installing file " + installFileName + " " + ce.description);
					} else
					{
						addMessage(Message.NOTICE, ce.description);
						log.info("Installing file " + installFileName + " " + ce.description);
					}

				}

			} else
			{
				this.addMessage(Message.NOTICE, this.getText("general.install.save.success"));
			}

			// The reload runs even when errors were reported, so elements from a partly installed
			// file are still picked up.
			VSOConfiguration config = this.getConfig();
			config.getSdkLoader().loadConfigurationElements();
			config.initPluginsConfiguration();
			// Store the reloaded configuration so the new plugin elements are
			// available
			this.setConfig(config);
		} catch (IllegalStateException e)
		{
			// Returns before installFile.delete() is reached, so the file stays on disk in this
			// case.
			return "logout";
		}

		// Runs after both successful and error-reporting installs; it removes the uploaded file on
		// the direct path and the temporary copy on the follow-up request.
		installFile.delete();

		return returnString;
	}
}
