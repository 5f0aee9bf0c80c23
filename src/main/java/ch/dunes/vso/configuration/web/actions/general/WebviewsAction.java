/*
 * Page action that asks ConfigurationUtils for the service status on each request and tells the
 * page whether the server is running. When it is running, the action also gives the page the
 * address of the webview list page.
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the action for the webviews page
 */
public class WebviewsAction extends BaseAction {

    private static Logger log = LoggerFactory.getLogger(WebviewsAction.class);
    private static final long serialVersionUID = 1L;
    private String webviewsUrl;
    private boolean serverRunning;

    @Override
    public void prepare() throws Exception {
        super.prepare();
    }

    @Override
    public String execute() throws Exception {
        log.debug("Executing WebviewsAction");
        // Only status 4 counts as running. For any other status, webviewsUrl is not assigned and
        // so keeps whatever value it already had, which is null on a fresh instance.
        if (ConfigurationUtils.getServiceStatus() == 4) {
            setServerRunning(true);
            // The URL is the webview address with a fixed page path appended, for example
            // "<address>/configurator-webview-list.html".
            webviewsUrl = ConfigurationUtils.getWebviewAddress() + "/configurator-webview-list.html";
        } else {
            setServerRunning(false);
        }
        // The result is always "success", and the page chooses what to show from serverRunning.
        return "success";
    }

    public String getWebviewsUrl() {
        return webviewsUrl;
    }

    public void setWebviewsUrl(String webviewsUrl) {
        this.webviewsUrl = webviewsUrl;
    }

    public boolean getServerRunning() {
        return serverRunning;
    }

    public void setServerRunning(boolean serverRunning) {
        this.serverRunning = serverRunning;
    }
}
