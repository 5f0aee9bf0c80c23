/*
 * Imports an uploaded keystore file, protected by a password, into the certificate configuration
 * element. The upload arrives as a temporary File plus its submitted file name and content type,
 * bound through the importFile setters. execute runs a fixed chain of checks and stops at the
 * first failure with an error message and INPUT, so the form is shown again. Only after every
 * check passes does it call importKeyStore. A normal return becomes a notice, and any exception
 * becomes a generic error message.
 */
package ch.dunes.vso.configuration.web.actions.keystore;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import com.opensymphony.xwork2.ModelDriven;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the action for importing a certificate in VS-O
 */
public class KeyStoreImportAction extends BaseAction implements ModelDriven<Config_KeyStore> {

    private static Logger log = LoggerFactory.getLogger(KeyStoreImportAction.class);
    private static final long serialVersionUID = 1L;
    private Config_KeyStore ck = null;
    private File importFile;
    private String importFileContentType;
    private String importFileFileName;
    private String importCertPassword;
    private String importResult;
    private String inputText;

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
        log.debug("Executing KeyStoreImportAction");
        if (isEmbeddedDatabaseSelected()) {
            setTemplatePath("/WEB-INF/pages", "disabled_embedded_db.jsp");
            return "disabled";
        }
        // When the text field is filled but no file was bound, the not-found message is used
        // instead of the file-required message below.
        if (getImportFile() == null && getInputText() != null && getInputText().length() > 0) {
            this.addMessage(Message.ERROR, this.getText("general.file.notfound"));
            return INPUT;
        }
        if (getImportFile() == null) {
            this.addMessage(Message.ERROR, this.getText("keystore.import.error.file.required"));
            return INPUT;
        }
        // The existence check runs on the temporary upload file, not on any path the user typed.
        if (!getImportFile().exists()) {
            this.addMessage(Message.ERROR, this.getText("general.file.notfound"));
            return INPUT;
        }
        // The extension is tested on the submitted file name, and the test is case-sensitive; for
        // example, "store.VMOKEYSTORE" is rejected.
        if (!getImportFileFileName().endsWith(".vmokeystore")) {
            this.addMessage(Message.ERROR, this.getText("keystore.import.error.file.type"));
            return INPUT;
        }
        if (!getImportFile().canRead()) {
            this.addMessage(Message.ERROR, this.getText("general.file.cannot.read"));
            return INPUT;
        }
        // The password is required, and an empty string counts as missing.
        if(getImportCertPassword() == null || getImportCertPassword().length() == 0) {
            this.addMessage(Message.ERROR, this.getText("keystore.import.error.password.required"));
            return INPUT;
        }
        try {
            ck.importKeyStore(importFile, importCertPassword);
            this.addMessage(Message.NOTICE, this.getText("keystore.import.save.success"));
            return SUCCESS;
        } catch (Exception e) {
            // Only the exception message is logged, and the page shows a generic error text.
            log.error(e.getMessage());
            this.addMessage(Message.ERROR, this.getText("keystore.import.save.error"));
            return INPUT;
        }
    }

    public Config_KeyStore getModel() {
        return ck;
    }

    public File getImportFile() {
        return importFile;
    }

    public void setImportFile(File importFile) {
        this.importFile = importFile;
    }

    public String getImportFileContentType() {
        return importFileContentType;
    }

    public void setImportFileContentType(String importFileContentType) {
        this.importFileContentType = importFileContentType;
    }

    public String getImportFileFileName() {
        return importFileFileName;
    }

    public void setImportFileFileName(String importFileFileName) {
        this.importFileFileName = importFileFileName;
    }

    public String getImportResult() {
        return importResult;
    }

    public void setImportResult(String importResult) {
        this.importResult = importResult;
    }

    public String getImportCertPassword() {
        return importCertPassword;
    }

    public void setImportCertPassword(String importCertPassword) {
        this.importCertPassword = importCertPassword;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
