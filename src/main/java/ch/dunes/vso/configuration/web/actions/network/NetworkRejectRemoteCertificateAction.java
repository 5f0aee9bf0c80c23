/*
 * Drops a pending remote certificate import by clearing the remote URL held on the network model.
 * prepare must load the model from the "network" entry first. No validation happens, and execute
 * always returns "success".
 */
package ch.dunes.vso.configuration.web.actions.network;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.network.Config_Network;

import com.opensymphony.xwork2.ModelDriven;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkRejectRemoteCertificateAction extends BaseAction implements ModelDriven<Config_Network> {
	private static Logger log = LoggerFactory.getLogger(NetworkRejectRemoteCertificateAction.class);

	private Config_Network cn = null;

	public void prepare() throws Exception {
		super.prepare();
		
		VSOConfiguration vc = getConfig();
		
		ConfigurationEntry ce = vc.getConfigurationEntry("network");
		cn = (Config_Network)ce.getConfigElement();
	}


	public String execute() throws Exception {
		// Null is the same value the import action stores after a failed fetch.
		cn.setNewRemoteUrl(null);
		return "success";
	}

	public Config_Network getModel() {
		return cn;
	}
}
