/*
 * Installs uploaded plugin or application files in one or two requests. accept checks the upload's
 * name suffix and readability. For an application file with a EULA, it copies the upload to a
 * temporary file and returns "accept" so the EULA can be shown; otherwise it installs at once.
 * execute handles the follow-up: it deletes the copy if cancel is "true", or installs it once its
 * path passes isInstallTempFile. install reports each message from InstallApp, reloads the SDK
 * configuration elements, stores the configuration back and deletes the installed file.
 */
package ch.dunes.vso.configuration.web.actions.plugin;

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

public class PluginInstallAction extends BaseAction {

	private static Logger log = LoggerFactory.getLogger(PluginInstallAction.class);
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These three are filled through setFileToInstall, setFileToInstallFileName and
	 * setFileToInstallContentType, the names Struts 2 file upload uses for a field named
	 * fileToInstall.
	 */
	private File fileToInstall;
	private String fileName;
	private String contentType;
	private String inputText;

	private String eulaText;
	/**
	 * tempFile and tempFileName carry the copy's path and the original upload name from accept to
	 * execute through the page.
	 */
	private String tempFile;
	private String tempFileName;
	/**
	 * Only the exact string "true" counts as refusing the license.
	 */
	private String cancel;
	
	public String getCancel() {
		return cancel;
	}


	public void setCancel(String cancel) {
		this.cancel = cancel;
	}


	public String getTempFileName() {
		return tempFileName;
	}


	public void setTempFileName(String tempFileName) {
		this.tempFileName = tempFileName;
	}


	public String getTempFile() {
		return tempFile;
	}


	public void setTempFile(String tempFile) {
		this.tempFile = tempFile;
	}


	public String getEulaText() {
		return eulaText;
	}


	public void setEulaText(String eulaText) {
		this.eulaText = eulaText;
	}


	public String getInputText() {
		return inputText;
	}


	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public void prepare() throws Exception {
		super.prepare();
		
		setHasTabs(false);
	}
	
	public void setFileToInstall(File fileToInstall) {
		this.fileToInstall = fileToInstall;
	}
	
	public File getFileToInstall() {
		return fileToInstall;
	}
	
	public String getFileToInstallFileName() {
		return fileName;
	}
	
	public void setFileToInstallFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileToInstallContentType() {
		return contentType;
	}
	
	public void setFileToInstallContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Installs the previously uploaded temporary file unless the license was refused.
	 */
	public String execute() throws Exception {
		log.debug("Executing PluginInstallAction");
		
		// tempFile must come with the request; a null path makes the File constructor throw
		// NullPointerException.
		File installFile = new File(tempFile);
		String returnString = "success";
		
	
		// On refusal the file is deleted only if it passes isInstallTempFile, so a path pointing
		// anywhere else is left in place.
		if(this.getCancel() != null && this.getCancel().equals("true")) {
			addMessage(Message.WARNING, getText("general.install.save.license.refuse"));
			if(isInstallTempFile(installFile)) {
				installFile.delete();
			}
				
		}else if(!isInstallTempFile(installFile)) {
			addMessage(Message.ERROR, getText("general.file.notfound"));
			returnString = "error";
		}else{
			
			// Installs under the original upload name that accept saved, not the temporary file's
			// name.
			returnString = install(installFile, tempFileName);
		}
		return returnString;
	}
	
	/**
	 * Accepts only a regular file directly inside the JVM temp directory whose name starts with
	 * "installTemp" and ends with ".tmp", the shape accept's createTempFile call produces.
	 * Canonical paths resolve ".." and links; for example "/tmp/x/../installTemp1.tmp" is compared
	 * as "/tmp/installTemp1.tmp".
	 */
	private static boolean isInstallTempFile(File file) throws IOException {
		File tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		File canonical = file.getCanonicalFile();
		String name = canonical.getName();
		return tempDir.equals(canonical.getParentFile())
				&& name.startsWith("installTemp") && name.endsWith(".tmp")
				&& canonical.isFile();
	}
	
	public String accept()throws Exception {
		// Every error branch keeps "success", so this template redisplays the message.
		setTemplatePath("pluginInstallAccept.jsp");
		String returnString = "success";
		// With no upload, non-empty inputText gives the "file not found" message; otherwise the
		// user is asked to select a file.
		if(getFileToInstall() == null && getInputText() != null && getInputText().length() > 0) {
			addMessage(Message.ERROR, getText("general.file.notfound"));
		}
		else if(getFileToInstall() == null) {
			addMessage(Message.ERROR, getText("general.select.file"));
		}
		else if(!getFileToInstallFileName().endsWith(ConfigurationUtils.PLUGIN_SUFFIX) && !getFileToInstallFileName().endsWith(ConfigurationUtils.APP_SUFFIX)) {
			addMessage(Message.ERROR, getText("general.file.type"));
		} else if(!getFileToInstall().canRead()) {
			addMessage(Message.ERROR, getText("general.file.cannot.read"));
		} else if(fileName.endsWith(ConfigurationUtils.APP_SUFFIX)){
			eulaText = VSOAPPInstaller.getEula(new FileInputStream(getFileToInstall()));
			if(eulaText == null) {
				log.warn("No EULA found for " + getFileToInstallFileName());
				// With no EULA, the application file is installed at once.
				returnString = install(getFileToInstall(), getFileToInstallFileName());
			}
			else {
				// keep a copy so it can be installed once the EULA is accepted
				File newFile = File.createTempFile("installTemp",".tmp");
				FileHelper.copyFile(getFileToInstall(), newFile);
			
				// The copy's path and the original name go back to the page with the "accept"
				// result, which shows the EULA.
				tempFile = newFile.getPath();
				tempFileName = getFileToInstallFileName();
				returnString = "accept";
			}
		} else {
			returnString = install(getFileToInstall(), getFileToInstallFileName());
		}
		
		return returnString;
	}
	
	private String install(File installFile, String installFileName)
			throws FileNotFoundException, IOException {
		String returnString = "success";
		
		log.info("Installing file: " + installFileName);
		
		// A null or empty list from InstallApp yields a single success notice.
		List<ConfigurationError> infoLines = InstallApp.installAppFile(installFile, installFileName);
		try {
			if(infoLines != null && infoLines.size() != 0) {
				for(ConfigurationError ce : infoLines) {
					// An Error-severity message sets "error" but the loop goes on, so every
					// message is shown and the reload below still runs.
					if(ce.severity == ConfigurationError.Severity.Error) {
						addMessage(Message.ERROR, ce.description);
						log.error("Error when installing file " + installFileName + " " + ce.description);
						returnString = "error";
					} else if (ce.severity == ConfigurationError.Severity.Warning) { 
						addMessage(Message.WARNING, ce.description);
						log.info("Warning when installing file " + installFileName + " " + ce.description);
					} else {
						addMessage(Message.NOTICE, ce.description);
						log.info("Installing file " + installFileName + " " + ce.description);
					}
				}
			}
			else {
				addMessage(Message.NOTICE, getText("general.install.save.success"));
			}
			// Reloading SDK elements and reinitialising plugin configuration, then storing the
			// configuration with setConfig, lets later pages see the installed plugin.
			VSOConfiguration config = getConfig();
			config.getSdkLoader().loadConfigurationElements();
			config.initPluginsConfiguration();
			setConfig(config);
		} catch(IllegalStateException e) {
			return "logout";
		}
		
		// Reached on both "success" and "error", so the uploaded file or temporary copy is removed
		// either way.
		installFile.delete();
		
		return returnString;
	}

}
