/*
 * Struts action that chooses the view from the default authentication mode. The string returned by
 * BaseConfig_Authentication.getDefaultAuthenticationMode becomes the result name, so the framework
 * goes to whichever result is mapped to that mode.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;

import com.opensymphony.xwork2.ActionSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class AuthenticationFacadeAction.
 */
public class AuthenticationFacadeAction extends ActionSupport
{

    private static Logger log = LoggerFactory.getLogger(AuthenticationFacadeAction.class);

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     *
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    @Override
    public String execute() throws Exception
    {
        log.debug("Executing AuthenticationFacadeAction");
        super.execute();

        return BaseConfig_Authentication.getDefaultAuthenticationMode();

    }
}
