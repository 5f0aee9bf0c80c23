/*
 * Exports the keystore held by the certificate configuration element as a byte stream for the
 * browser. prepare resolves the element. Unless the embedded database is selected, execute calls
 * the export with the submitted password and wraps the bytes in inputStream, which the "export"
 * result reads through getInputStream. With no password, or when the export throws, execute
 * returns "success" so the form is shown again, with exportResult holding any failure text.
 */
package ch.dunes.vso.configuration.web.actions.keystore;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the action used for exporting a certificate to the browser
 */
public class KeyStoreExportAction extends BaseAction {

    private static Logger log = LoggerFactory.getLogger(KeyStoreExportAction.class);
    private static final long serialVersionUID = 1L;
    private Config_KeyStore ck = null;
    private String exportResult;
    private String password;
    private InputStream inputStream;

    @Override
    public void prepare() throws Exception {
        super.prepare();
        setHasTabs(false);
        VSOConfiguration vc = getConfig();
        ConfigurationEntry ce = vc.getConfigurationEntry("certificate");
        ck = (Config_KeyStore) ce.getConfigElement();
    }

    @Override
    public String execute() throws Exception {
        log.debug("Executing KeyStoreExportAction");
        if (isEmbeddedDatabaseSelected()) {
            setTemplatePath("/WEB-INF/pages", "disabled_embedded_db.jsp");
            return "disabled";
        }
        // A null or empty password skips the export entirely and leaves exportResult unset.
        if (password != null && password.length() > 0) {
            try {
                ByteArrayOutputStream os = ck.exportKeyStore(password);
                // The whole export is copied into memory and exposed as a fresh stream positioned
                // at its first byte.
                inputStream = new ByteArrayInputStream(os.toByteArray());
                this.setExportResult("The VS-O certificate was successfully exported");
                return "export";
            } catch (Exception ex) {
                // The exception text goes to the page, and control falls through to "success"
                // rather than to an error result.
                this.setExportResult(ex.getMessage());
                ex.printStackTrace();
            }
        }
        return "success";
    }

    public String getExportResult() {
        return exportResult;
    }

    public void setExportResult(String exportResult) {
        this.exportResult = exportResult;
    }

    public InputStream getInputStream() throws Exception {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
