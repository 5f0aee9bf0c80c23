/*
 * Pages through the server log file for display, one window of lines at a time. prepare loads the
 * log configuration and its validation errors. execute opens at the tail, next moves forward from
 * pos, and previous steps back from startPos. Each call builds a fresh LogFileReader over the
 * server log file and copies its text and positions into theLog, pos, startPos and logFileSize.
 * Struts creates a new action for each request, so paging only continues if pos and startPos come
 * back through their setters before next or previous runs; otherwise both start at zero.
 */
package ch.dunes.vso.configuration.web.actions.log;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.log.Config_Log;
import ch.dunes.vso.configuration.web.commons.log.LogFileReader;

import com.opensymphony.xwork2.ModelDriven;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogAction extends BaseAction implements ModelDriven<Config_Log> {

	private static Logger log = LoggerFactory.getLogger(LogAction.class);
	
	private Config_Log cl = null;
	private List<ValidationElement> validationErrors = null;
	private String theLog;
	private long pos;
	private long startPos;
	private long logFileSize;
	
	public LogAction() {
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
	
	public String execute() throws Exception {

		log.debug("Executing LogAction");

		LogFileReader logFileReader = new LogFileReader(ConfigurationUtils.getServerLogFile());
		// Starts one window before the end: with 1000 lines and linesToWrite of 50, reading begins
		// at 950. A file shorter than linesToWrite gives a negative start, which goes to readFile
		// as is.
		pos = logFileReader.getNumberOfLines() - logFileReader.linesToWrite;
		// Remember where this page began so previous can read back from it.
		startPos = pos;
		theLog = logFileReader.readFile(pos);
		// After the read, pos takes the reader's linesRead, which is where next continues.
		pos  = logFileReader.linesRead;
		logFileSize = logFileReader.getNumberOfLines();
		
		return SUCCESS;
	}

	public String next() throws Exception {

		log.debug("Executing LogAction next method");

		LogFileReader logFileReader = new LogFileReader(ConfigurationUtils.getServerLogFile());
		// The page starting at the old pos becomes the current one, so previous returns here.
		startPos = pos;
		theLog = logFileReader.readFile(pos);
		pos = logFileReader.linesRead;
		logFileSize = logFileReader.getNumberOfLines();
		
		return SUCCESS;
	}

	public String previous() throws Exception {

		log.debug("Executing LogAction next method");

		LogFileReader logFileReader = new LogFileReader(ConfigurationUtils.getServerLogFile());
		theLog = logFileReader.readBackwards(startPos);
		pos = logFileReader.linesRead;
		logFileSize = logFileReader.getNumberOfLines();
		// The backward read's startingPos becomes the new page start, so a further previous keeps
		// stepping back.
		startPos = logFileReader.startingPos;
		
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

	public String getTheLog() {
		return theLog;
	}

	public void setTheLog(String theLog) {
		this.theLog = theLog;
	}

	public long getPos() {
		return pos;
	}

	public void setPos(long pos) {
		this.pos = pos;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getLogFileSize() {
		return logFileSize;
	}

	public void setLogFileSize(long logFileSize) {
		this.logFileSize = logFileSize;
	}

}
