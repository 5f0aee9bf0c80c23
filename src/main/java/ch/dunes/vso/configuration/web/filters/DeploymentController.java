package ch.dunes.vso.configuration.web.filters;

public final class DeploymentController {
	
	public final static DeploymentController INSTANCE = new DeploymentController();

	private DeploymentController() {
	}
	
	public String getModulesPrefix(String ctxPath) {
		// The root context, given as "/" or "", gives "/_modules"; "/vco" gives
		// "/vco/_modules".
		if ("/".equals(ctxPath) || "".equals(ctxPath)) {
			return "/_modules";
		} else {
			return ctxPath + "/_modules";
		}
	}

	public static DeploymentController getInstance() {
		return INSTANCE;
	}
	
}
