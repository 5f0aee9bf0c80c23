/*
 * Struts action that runs a test login with the current authentication settings. prepare calls
 * invalidateConfig, then reads the authentication entry and casts its element to
 * BaseConfig_Authentication to serve as the model, so the test username is bound to that object.
 * execute reports the outcome as a notice, or as an error with NUL characters removed by convert.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import ch.dunes.util.Holder;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;

import com.opensymphony.xwork2.ModelDriven;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapTestLoginAction extends BaseAction implements ModelDriven<BaseConfig_Authentication>
{

    private static Logger log = LoggerFactory.getLogger(LdapTestLoginAction.class);

    private static final long serialVersionUID = 1L;

    private BaseConfig_Authentication cl = null;

    private String testResult;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        setSelectedTabName("authentication_test_login");
        invalidateConfig();
        ConfigurationEntry ce = getAuthenticationConfig();
        // A stored element of any other type makes this cast throw.
        this.cl = (BaseConfig_Authentication) ce.getConfigElement();
    }

    @Override
    public String execute() throws Exception
    {
        try
        {
            log.debug("Executing LdapTestLoginAction");

            // With no test username, the form is shown again without testing.
            if (this.cl.getTestUsername() == null)
                return "input";
            // testLogin returns the message text and sets the success flag in the holder.
            Holder<Boolean> r = new Holder<Boolean>();
            String result = this.cl.testLogin(r);
            if (r.value)
            {
                addMessage(Message.NOTICE, result);
            } else
            {
                addMessage(Message.ERROR, convert(result));
            }

            return "success";
        } catch (Throwable e)
        {

            // A certificate problem gets a localized message and is not logged, while any other
            // failure shows its raw message and is logged. Both return "input".
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("certificate"))
            {
                addMessage(Message.ERROR, getText("authentication.admin.certificate.error"));
                return "input";
            }

            addMessage(Message.ERROR, e.getMessage());
            log.error("testAuthentication", e);
            return "input";
        }

    }

    /**
     * Removes NUL characters from the given message.
     */
    public static String convert(String value)
    {
        // Reads one character at a time and skips code 0, so "a", NUL, "b" becomes "ab". A read
        // failure returns the input unchanged.
        StringReader reader = new StringReader(value);
        StringWriter writer = new StringWriter();
        try
        {
            int c = reader.read();
            while (c != -1)
            {
                if (c != 0)
                {
                    writer.append((char) (c));
                }
                c = reader.read();
            }

        } catch (IOException e)
        {
            log.warn("Error converting LDAP result message");
            return value;
        }
        return writer.toString();
    }

    @Override
    public BaseConfig_Authentication getModel()
    {
        return this.cl;
    }

    public String getTestResult()
    {
        return this.testResult;
    }

    public void setTestResult(String testResult)
    {
        this.testResult = testResult;
    }

}
