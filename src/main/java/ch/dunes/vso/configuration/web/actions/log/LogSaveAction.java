/*
 * Stores the log configuration submitted from the form. prepare fetches the same Config_Log that
 * getModel exposes, so request values bound through the model land on the object that execute then
 * persists with saveState. Unlike the other log actions, prepare runs no validation, so
 * validationErrors stays null unless it is set through its setter.
 */
package ch.dunes.vso.configuration.web.actions.log;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.log.Config_Log;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogSaveAction extends BaseAction implements ModelDriven<Config_Log> {

	private static Logger log = LoggerFactory.getLogger(LogSaveAction.class);
	
	private Config_Log cl = null;
	private List<ValidationElement> validationErrors = null;

	public LogSaveAction() {
	}

	@Override
	public void prepare() throws Exception {
		super.prepare();
		setHasTabs(false);
		VSOConfiguration vc = super.getConfig();
		ConfigurationEntry ce = vc.getConfigurationEntry("log");
		cl = (Config_Log) ce.getConfigElement();

	}
	
	public String execute() throws Exception {

		log.debug("Executing LogSaveAction");

		// Always answers SUCCESS; a failure in saveState comes out as an exception rather than as
		// a message.
		cl.saveState();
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

}
