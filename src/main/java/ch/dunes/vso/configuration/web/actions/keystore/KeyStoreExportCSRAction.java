/*
 * Streams a certificate signing request produced by the certificate configuration element to the
 * browser. prepare resolves the element. execute returns "disabled" if the embedded database is
 * selected. Otherwise it takes the CSR stream and returns "export", or, when that call throws,
 * returns "error" with the exception text in exportResult.
 */
package ch.dunes.vso.configuration.web.actions.keystore;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the action for exporting a certificate signing request for VS-O
 */
public class KeyStoreExportCSRAction extends BaseAction {

    private static Logger log = LoggerFactory.getLogger(KeyStoreExportCSRAction.class);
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
        try {
            // The returned stream is handed as-is to getInputStream for the "export" result to
            // read.
            inputStream = ck.exportCSR();
            this.setExportResult("The VS-O CSR was successfully exported");
            return "export";
        } catch (Exception ex) {
            this.setExportResult(ex.getMessage());
            ex.printStackTrace();
        }
        // This line is reached only when exportCSR threw.
        return "error";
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
