/*
 * Struts action whose model is a Config_ComponentRegistry, created on the first getModel call and
 * reused afterwards. Creation failures are logged rather than thrown, so the model can be null;
 * inputNoValidation only renders the input view.
 */
package ch.dunes.vso.configuration.web.actions.authentication;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.authentication.Config_ComponentRegistry;

import com.opensymphony.xwork2.ModelDriven;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ComponentRegistryAuthenticationAction.
 *
 */
public class ComponentRegistryAuthenticationAction extends BaseAction implements ModelDriven<Config_ComponentRegistry>
{

    private static final long serialVersionUID = 7684114135747274742L;

    private static Logger log = LoggerFactory.getLogger(ComponentRegistryAuthenticationAction.class);

    private Config_ComponentRegistry componetRegistryConf;

    /*
     * (non-Javadoc)
     *
     * @see com.opensymphony.xwork2.ModelDriven#getModel()
     */
    @Override
    public Config_ComponentRegistry getModel()
    {

        // Lazy creation: once a non-null instance exists, later calls return it. A null result is
        // tried again on the next call.
        if (this.componetRegistryConf == null)
        {
            try
            {
                this.componetRegistryConf = createInstance();

            } catch (Exception e)
            {
                log.error(e.getMessage(), e);
            }
        }
        return this.componetRegistryConf;
    }

    /**
     * Creates the instance.
     *
     * @return the config_ component registry
     * @throws IOException
     *         Signals that an I/O exception has occurred.
     */
    protected Config_ComponentRegistry createInstance() throws IOException
    {
        // Any Throwable from the constructor, errors included, is printed and logged here, so this
        // body returns null instead of throwing.
        Config_ComponentRegistry config = null;
        try
        {
            config = new Config_ComponentRegistry();

        } catch (Throwable t)
        {
            t.printStackTrace();
            log.error(t.getMessage(), t);
        }
        return config;
    }

    /**
     * Shows the form through the parent input with no extra step.
     */
    public String inputNoValidation() throws Exception
    {
        log.debug("Executing AuthenticationAction");
        return super.input();
    }

}
