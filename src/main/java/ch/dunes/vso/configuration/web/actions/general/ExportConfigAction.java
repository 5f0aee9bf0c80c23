/*
 * Struts action that exports the current configuration, protected with the password from the form,
 * to a timestamped file in the install directory. prepare caches the configuration. execute first
 * refreshes the plugin element from the SDK loader's configuration elements, then exports into
 * memory and copies the bytes to a new file. Success or failure of the export is reported only as
 * a message, and the page comes back with "input" in both cases.
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Export the current Configuration to an vmoconfig-file.
 * 
 */
@SuppressWarnings("unused")
public class ExportConfigAction extends BaseAction
{

	private static Logger log = LoggerFactory.getLogger(ExportConfigAction.class);

	public static final String FILE_EXTENSION = "vmoconfig";

	private String password;

	private String contentDisposition;

	private VSOConfiguration vc;

	@Override
	public void prepare() throws Exception
	{
		super.prepare();
		this.vc = this.getConfig();
	}

	@Override
	public String execute() throws Exception
	{
		log.debug("Executing ExportConfigAction");

		// Make sure output is setup, this might have changed between importing
		// and exporting.
		Config_Plugin cp = (Config_Plugin) this.vc.getConfigurationEntry("plugins").getConfigElement();
		cp.setupPlugins(this.vc.getSdkLoader().getAllConfigurationElements());

		try
		{
			// The whole export is built in memory before createFile runs, so an exception from
			// exportConfiguration leaves no file on disk.
			ByteArrayOutputStream os = this.vc.exportConfiguration(this.password);
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

			// Make a copy to disk of this file
			File location = this.createFile();

			OutputStream fos = null;
			try
			{
				fos = new FileOutputStream(location);
				IOUtils.copy(is, fos);
			} finally
			{
				// closeQuietly accepts a null fos, which is what remains when the FileOutputStream
				// constructor throws.
				IOUtils.closeQuietly(fos);
			}

			this.addMessage(Message.INFO,
					this.getText("general.export.config.success", new String[]
					{ location.getCanonicalPath() }));

		} catch (Exception ex)
		{
			ex.printStackTrace();
			log.error("Could not export configuration to file: " + ex.getMessage(), ex);
			this.addMessage(Message.ERROR, this.getText("general.export.config.failure") + ": "
					+ ex.getLocalizedMessage());
		}
		// Returned after both the success and the failure branch, so the same page is shown again
		// with the message added above.
		return "input";
	}

	private File createFile() throws IOException
	{

		// The pattern yields twelve digits from a two-digit year down to seconds. Two exports
		// within the same second get the same name; createNewFile then leaves the file in place
		// and the output stream overwrites it.
		DateFormat myformat = new SimpleDateFormat("yyMMddHHmmss");
		String date = myformat.format(new Date());
		String path = "vmo_config_" + date + "." + FILE_EXTENSION;

		File location = new File(VSOPathConstants.getInstallPath(), path);
		location.createNewFile();
		return location;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getContentDisposition()
	{
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition)
	{
		this.contentDisposition = contentDisposition;
	}

}
