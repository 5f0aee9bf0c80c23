package ch.dunes.vso.configuration.web;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The application in a Jetty 8 on a free port of this machine, as the README's start runs it.
 */
public class WebAppServer
{
    private final Server server = new Server();

    private final SelectChannelConnector connector = new SelectChannelConnector();

    public WebAppServer(File install, String... overrideDescriptors) throws Exception
    {
        connector.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; url reads the real one once the server has
        // started.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        context.setOverrideDescriptor("src/main/jetty/override-web.xml");
        context.setTempDirectory(java.nio.file.Files.createTempDirectory("jetty").toFile());
        for (String descriptor : overrideDescriptors)
        {
            context.addOverrideDescriptor(descriptor);
        }
        // Classes come from the test class path first, so the web application runs against the
        // same classes as the tests.
        context.setParentLoaderPriority(true);
        // Only the struts2-core jar is scanned among the container jars.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts2-core-[^/]*\\.jar$");
        HashLoginService login = new HashLoginService("Configuration", new File(install, "users.properties").getPath());
        // Rereads the users file every second, so a password change takes effect without a
        // restart.
        login.setRefreshInterval(1);
        context.getSecurityHandler().setLoginService(login);
        server.setHandler(context);
        // Jetty finds the tag libraries in the jars of a URL class loader over the class path.
        List<URL> jars = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            jars.add(new File(entry).toURI().toURL());
        }
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(jars.toArray(new URL[0]), before));
        try
        {
            server.start();
        } finally
        {
            // The previous loader is restored even if start fails, so the thread does not keep the
            // temporary one.
            Thread.currentThread().setContextClassLoader(before);
        }
    }

    public String url(String path)
    {
        return "http://127.0.0.1:" + connector.getLocalPort() + path;
    }

    public void stop() throws Exception
    {
        server.stop();
    }
}
