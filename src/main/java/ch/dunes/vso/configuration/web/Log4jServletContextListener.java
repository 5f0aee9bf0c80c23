package ch.dunes.vso.configuration.web;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.xml.DOMConfigurator;

/**
 * The Class Log4jServletContextListener may be added to web.xml like:
 * <p>
 * &lt;listener&gt;
 * <p>
 * &lt;listener-class&gt;Log4jServletContextListener&lt;/listener-class&gt;
 * <p>
 * &lt;/listener&gt;
 * <p>
 * <p>
 * to ensure L4j logger is initialized in our web container
 */
public class Log4jServletContextListener implements ServletContextListener
{

    /**
     * On init configure log4j.
     *
     * @param event
     *        the event
     */
    public void contextInitialized(ServletContextEvent event)
    {
        // The file is read from conf under the catalina.base system property and re-read whenever
        // it changes, checked every 15000 ms; if the property is unset, the path starts with
        // "null".
        try
        {
            // Initialize log4j
            DOMConfigurator.configureAndWatch(System.getProperty("catalina.base") + "/conf/log4j.xml", 15 * 1000); // check for changes every
                                                                                                                   // 15 seconds
        } catch (Exception e)
        {
            // Failure is only reported on standard error, and the web application still starts
            // without log4j configured.
            System.err.print("Could not initialize log4j");
            e.printStackTrace();
        }
    }

    /**
     * On destroy cleanup if required.
     *
     * @param event
     *        the event
     */
    public void contextDestroyed(ServletContextEvent event)
    {
    }

}
