/*
 * Struts action behind the general configuration page, which uses the general configuration
 * element as its model. prepare loads that element. execute fills in the install path and version
 * number and refreshes the server status, while footer refreshes only the status.
 * updateServerStatus stores both the raw status code and a localized text from the bundle held in
 * _local.
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.util.Localizator;
import ch.dunes.util.VersionReader;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.general.Config_General;

import com.opensymphony.xwork2.ModelDriven;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of Struts Action for the General Configuration page.
 * Responsible for populating fields of the General form and processing posted
 * values
 * 
 */
@SuppressWarnings("unused")
public class GeneralAction extends BaseAction implements ModelDriven<Config_General>
{

	private static Logger log = LoggerFactory.getLogger(GeneralAction.class);

	/**
	 * Bundle loaded through VSOConfiguration's class loader; updateServerStatus reads its RUNNING,
	 * STOPPED, STARTING, STOPPING and UNKNOWN keys.
	 */
	static Localizator _local = new Localizator(VSOConfiguration.class.getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	private static final long serialVersionUID = 1L;

	private String installPath;

	private String versionNumber;

	private String serverStatus;

	private int serverStatusCode;

	public void setInstallPath(String installPath)
	{
		this.installPath = installPath;
	}

	public String getInstallPath()
	{
		return this.installPath;
	}

	public String getVersionNumber()
	{
		return this.versionNumber;
	}

	public void setVersionNumber(String versionNumber)
	{
		this.versionNumber = versionNumber;
	}

	/**
	 * Loads the general configuration element used as the model.
	 */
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
		log.debug("Executing GeneralAction");

		// The install path comes from a system property and is made canonical, so relative parts
		// and links are resolved; if the property is unset, new File(null) throws
		// NullPointerException.
		this.setInstallPath(new File(System.getProperty("ch.dunes.install-path")).getCanonicalPath());
		this.setVersionNumber(VersionReader.getVersion());

		this.updateServerStatus();

		return "success";
	}

	public String footer()
	{
		this.updateServerStatus();
		// If this is a http request, return general view. Otherwise, just
		// return success.
		if (this.isHttpRequest())
		{
			return "general";
		}
		return "success";
	}

	private void updateServerStatus()
	{

		// Codes 1 to 4 each get their own text, and any other value, including 0 or a negative
		// one, falls to UNKNOWN. For example, a status of 2 sets serverStatusCode to 2 and
		// serverStatus to the STARTING text.
		int status = ConfigurationUtils.getServiceStatus();

		// Expose the raw status code to the view
		this.setServerStatusCode(status);

		// Set the localized status description

		if (status == 4)
		{
			this.setServerStatus(_local.getResourceString("RUNNING"));
		} else if (status == 1)
		{
			this.setServerStatus(_local.getResourceString("STOPPED"));
		} else if (status == 2)
		{
			this.setServerStatus(_local.getResourceString("STARTING"));
		} else if (status == 3)
		{
			this.setServerStatus(_local.getResourceString("STOPPING"));
		} else
		{
			this.setServerStatus(_local.getResourceString("UNKNOWN"));
		}

	}

	/**
	 * Set in prepare from the "general" entry; getModel returns null until then.
	 */
	private Config_General cg = null;

	@Override
	public Config_General getModel()
	{
		return this.cg;
	}

	public String getServerStatus()
	{
		return serverStatus;
	}

	public void setServerStatus(String serverStatus)
	{
		this.serverStatus = serverStatus;
	}

	public int getServerStatusCode()
	{
		return serverStatusCode;
	}

	public void setServerStatusCode(int serverStatusCode)
	{
		this.serverStatusCode = serverStatusCode;
	}
}
