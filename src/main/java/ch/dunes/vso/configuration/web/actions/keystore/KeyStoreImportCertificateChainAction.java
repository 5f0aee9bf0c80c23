/*
 * Imports a certificate signing reply (the certificate chain) from an uploaded file into the
 * keystore held by the certificate configuration element. execute checks the embedded database and
 * whether the file is missing, nonexistent or unreadable, but it checks neither the file extension
 * nor a password. It then calls importCertificateSigningReply. Failures are sorted by exception
 * type into page messages and INPUT, and only a normal return yields the success notice.
 */
package ch.dunes.vso.configuration.web.actions.keystore;

import ch.dunes.crypto.KeyStoreManagerException;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import com.opensymphony.xwork2.ModelDriven;

import java.io.File;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action imports a certificate signing reply (certificate chain) into the VS-O keystore.
 */
public class KeyStoreImportCertificateChainAction extends BaseAction implements ModelDriven<Config_KeyStore> {

    private static Logger log = LoggerFactory.getLogger(KeyStoreImportCertificateChainAction.class);
    private static final long serialVersionUID = 1L;
    private Config_KeyStore ck = null;
    private File importFile;
    private String importFileContentType;
    private String importFileFileName;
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
        log.debug("Executing KeyStoreImportCertificateChainAction");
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
            // This check is reached with no file and an empty or null text field.
            this.addMessage(Message.ERROR, this.getText("general.import.config.file"));
            return INPUT;
        }
        if (!getImportFile().exists()) {
            this.addMessage(Message.ERROR, this.getText("general.file.notfound"));
            return INPUT;
        }
        if (!getImportFile().canRead()) {
            this.addMessage(Message.ERROR, this.getText("general.file.cannot.read"));
            return INPUT;
        }
        try {
            ck.importCertificateSigningReply(importFile);
        } catch (CertificateException e) {
            this.addMessage(Message.ERROR, this.getText("keystore.import.csr.save.error") + " " + this.getText("keystore.import.csr.error.certificate.exception"));
            log.error(e.getMessage(), e);
            return INPUT;
        } catch (KeyStoreManagerException e) {
            // Without this null check, the concatenation below would show the word "null" on the
            // page. The fallback reuses the certificate-exception text instead.
            if (e.getMessage() == null) {
                this.addMessage(Message.ERROR, this.getText("keystore.import.csr.save.error") + " " + this.getText("keystore.import.csr.error.certificate.exception"));
                log.error(e.getMessage(), e);
            } else {
                this.addMessage(Message.ERROR, this.getText("keystore.import.csr.save.error") + " " + e.getMessage());
                log.error(e.getMessage(), e);
            }
            return INPUT;
        } catch (Exception e) {
            this.addMessage(Message.ERROR, this.getText("keystore.import.csr.save.error"));
            log.error(e.getMessage(), e);
            return INPUT;
        }
        // This line is reached only when importCertificateSigningReply returned without throwing.
        this.addMessage(Message.NOTICE, this.getText("keystore.import.csr.save.success"));
        return SUCCESS;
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

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
