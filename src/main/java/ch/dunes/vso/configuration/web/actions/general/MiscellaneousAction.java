/*
 * Struts action that saves the general configuration element, which it exposes as its model,
 * through saveDunesProperties. prepare loads the element from the "general" entry, and execute
 * saves it and adds a notice. execute returns "success" unless saveDunesProperties throws.
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.general.Config_General;

import com.opensymphony.xwork2.ModelDriven;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class MiscellaneousAction extends BaseAction implements ModelDriven<Config_General>
{

	private static Logger log = LoggerFactory.getLogger(MiscellaneousAction.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void prepare() throws Exception
	{
		super.prepare();
		VSOConfiguration vc = this.getConfig();
		ConfigurationEntry ce = vc.getConfigurationEntry("general");
		this.cg = (Config_General) ce.getConfigElement();
	}

	@Override
	public String execute() throws Exception
	{
		log.debug("Executing GeneralSaveAction");

		this.cg.saveDunesProperties();
		this.addMessage(Message.NOTICE, this.getText("general.miscellaneous.save.success"));
		return "success";
	}

	/**
	 * Null until prepare runs, so getModel returns null before then.
	 */
	private Config_General cg = null;

	@Override
	public Config_General getModel()
	{
		return this.cg;
	}
}
