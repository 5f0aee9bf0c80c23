/*
 * Builds a zip from the log configuration and streams it back as a download. prepare loads and
 * validates the log configuration. execute asks it for the zip, opens the zip into inputStream and
 * returns the "export" result, which reads the stream through getInputStream. Any exception while
 * building or opening the zip is logged and shown as an error message, and the action answers
 * SUCCESS so the normal page appears instead.
 */
package ch.dunes.vso.configuration.web.actions.log;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.log.Config_Log;

import com.opensymphony.xwork2.ModelDriven;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogReportAction extends BaseAction implements
		ModelDriven<Config_Log> {

	private static Logger log = LoggerFactory.getLogger(LogReportAction.class);
	
	private Config_Log cl = null;
	private List<ValidationElement> validationErrors = null;
    private InputStream inputStream;
	
	public LogReportAction() {
	}

	@Override
	public void prepare() throws Exception {
		super.prepare();
		setHasTabs(false);
		VSOConfiguration vc = super.getConfig();
		ConfigurationEntry ce = vc.getConfigurationEntry("log");
		cl = (Config_Log) ce.getConfigElement();
		validationErrors = cl.validateConfiguration(ce);

	}
	
	@Override
	public String execute() throws Exception {

		log.debug("Executing LogReportAction");
		try {
			File file = cl.createZipFile();
		    inputStream = new FileInputStream(file);
		    // The open stream still reads the zip once its name is gone, so none is left behind.
		    file.delete();
			// "export" is the download result, and it needs inputStream, which is only set on this
			// path.
			return "export";
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("Could not create the log report: " + ex.getMessage(), ex);
			addMessage(Message.ERROR, ex.getLocalizedMessage());
		}
		
		// Reached only when an exception was caught above.
		return SUCCESS;
	}

	@Override
	public Config_Log getModel() {
		return cl;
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

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

}
