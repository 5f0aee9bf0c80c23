/*
 * Builds an X.509 distinguished name from the submitted form fields and asks the certificate
 * configuration element to create a new keystore from it. prepare resolves the keystore element
 * and loads the ISO 3166 country list that the form offers. The field validators declared on the
 * setters check the input against the @Validation rules. execute returns the disabled page if the
 * embedded database is selected. Otherwise it rejects names that contain a plus sign, assembles
 * the name attributes in a fixed order, and reports the creation outcome through page messages.
 */
package ch.dunes.vso.configuration.web.actions.keystore;

import ch.dunes.model.Iso3166CountryList;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.validator.annotations.RequiredStringValidator;
import com.opensymphony.xwork2.validator.annotations.StringLengthFieldValidator;
import com.opensymphony.xwork2.validator.annotations.Validation;
import com.opensymphony.xwork2.validator.annotations.ValidatorType;

import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the action for creating a initial certificate
 */
@Validation
public class KeyStoreCreateAction extends BaseAction implements ModelDriven<Object> {

    private static Logger log = LoggerFactory.getLogger(KeyStoreCreateAction.class);
    private static final long serialVersionUID = 1L;
    private Config_KeyStore ck = null;
    private String commonName;
    private String organization;
    private String organizationalUnit;
    private Iso3166CountryList.ISO3166Element[] countries;
    private String selectedCountry;
    private String createResult;

    @Override
    public void prepare() throws Exception {
        super.prepare();
        setHasTabs(false);
        VSOConfiguration vc = getConfig();
        ConfigurationEntry ce = vc.getConfigurationEntry("certificate");
        ck = (Config_KeyStore) ce.getConfigElement();
        // A fresh country array is built on each request for the form's country selector.
        countries = new Iso3166CountryList().getElementArray();
    }

    @Override
    public String input() throws Exception {
        return super.input();
    }

    @Override
    public String execute() throws Exception {
        log.debug("Executing KeyStoreCreateAction");
        if (isEmbeddedDatabaseSelected()) {
            setTemplatePath("/WEB-INF/pages", "disabled_embedded_db.jsp");
            return "disabled";
        }
        // The result of super.execute is ignored, and the outcome is decided by the checks below.
        super.execute();
        // Any name field with a plus sign after its first character is rejected; for example,
        // "a+b" gives indexOf 1 and fails. In the string form of a distinguished name, a plus sign
        // joins the attributes of a multi-valued RDN.
        if ((commonName != null && commonName.indexOf("+") > 0) || (organization != null && organization.indexOf("+") > 0) || (organizationalUnit != null && organizationalUnit.indexOf("+") > 0)) {
            this.addMessage(Message.ERROR, this.getText("keystore.create.error.text"));
            return "error";
        }
        // A common name is required for creation, and a null or empty one goes to the generic
        // failure branch at the end.
        if (commonName != null && commonName.length() > 0) {
            // oids and values are parallel lists, and X509Name pairs them by index. For example,
            // CN "host1", O "Org", no OU and C "CH" give oids [CN, O, C] and values ["host1",
            // "Org", "CH"].
            Vector<DERObjectIdentifier> oids = new Vector<DERObjectIdentifier>();
            Vector<String> values = new Vector<String>();
            oids.add(X509Name.CN);
            values.add(commonName);
            if (organization != null && organization.length() > 0) {
                oids.add(X509Name.O);
                values.add(organization);
            }
            if (organizationalUnit != null && organizationalUnit.length() > 0) {
                oids.add(X509Name.OU);
                values.add(organizationalUnit);
            }
            if (selectedCountry != null && selectedCountry.length() > 0) {
                oids.add(X509Name.C);
                values.add(selectedCountry);
            }
            X509Name name;
            try {
                // If building the name throws, the exception text is shown next to the failure
                // message, and no keystore is created.
                name = new X509Name(oids, values);
            } catch (Exception ex) {
                this.addMessage(Message.ERROR, this.getText("keystore.create.save.failure") + " Error: " + ex.getMessage());
                return "error";
            }
            // createKeyStore reports failure as non-empty text, which is appended to the error
            // message. An empty string is treated as success.
            createResult = ck.createKeyStore(name);
            if (createResult.length() > 0) {
                this.addMessage(Message.ERROR, this.getText("keystore.create.save.failure") + " Error: " + createResult);
                return "error";
            }
            this.addMessage(Message.NOTICE, this.getText("keystore.create.save.success"));
            return "success";
        }
        else {
            this.addMessage(Message.ERROR, this.getText("keystore.create.save.failure"));
            return "error";
        }
    }

    public Object getModel() {
        return ck;
    }

    public Iso3166CountryList.ISO3166Element[] getCountries() {
        return countries;
    }

    public void setCountries(Iso3166CountryList.ISO3166Element[] countries) {
        this.countries = countries;
    }

    public String getCommonName() {
        return commonName;
    }

    /**
     * These annotations run as field validation before execute, so a common name of fewer than 6
     * characters never reaches the name building.
     */
    @RequiredStringValidator(type = ValidatorType.FIELD, message = "Common name is required.")
    @StringLengthFieldValidator(type = ValidatorType.FIELD, minLength = "6", message = "Common name needs to be at least 6 characters long.")
    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganization() {
        return organization;
    }

    @RequiredStringValidator(type = ValidatorType.FIELD, message = "Organization is required.")
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    @RequiredStringValidator(type = ValidatorType.FIELD, message = "Organizational unit is required.")
    public void setOrganizationalUnit(String organizationalUnit) {
        this.organizationalUnit = organizationalUnit;
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    @RequiredStringValidator(type = ValidatorType.FIELD, message = "Country unit is required.")
    public void setSelectedCountry(String selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    public String getCreateResult() {
        return createResult;
    }

    public void setCreateResult(String createResult) {
        this.createResult = createResult;
    }
}
