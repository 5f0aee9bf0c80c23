/*
 * Base for Struts action tests. Before each test it makes a temporary copy of the install folder
 * and points the system properties at it. run then builds a fresh mock request for each call and
 * executes the action through the configured interceptors. The session map lives in a field, so it
 * carries over between run calls in one test. String parameters go on the request, and other
 * values go through the uploads map that is merged into the action context.
 */
package ch.dunes.vso.configuration.web;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.Message;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.StrutsJUnit4TestCase;
import org.apache.struts2.dispatcher.HttpParameters;
import org.junit.After;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Runs action URLs through the real struts.xml and interceptors, in a session kept across calls,
 * on a fresh copy of the shipped install folder.
 */
public abstract class ActionTestBase extends StrutsJUnit4TestCase<Object>
{
    protected File install;

    /**
     * Handed to every action context by initSession, so values an action stores here are seen by
     * the next run in the same test, until a test clears the map.
     */
    protected Map<String, Object> session = new HashMap<String, Object>();

    protected String result;

    /**
     * Holds the non-String values of the last run call; it is cleared at each run so an upload
     * never reaches a later call.
     */
    private final Map<String, Object> uploads = new HashMap<String, Object>();

    protected Object action;

    @Before
    public void prepareInstallFolder() throws Exception
    {
        install = Files.createTempDirectory("install").toFile();
        FileUtils.copyDirectory(new File("src/main/install"), install);
        // No longer the default password, which leads every page to its forced change.
        FileUtils.write(new File(install, "users.properties"), "admin: Secret-12, admin", "UTF-8");
        // Both properties name the temporary folder, so the application reads and writes its files
        // there and not in the working tree.
        System.setProperty("ch.dunes.install-path", install.getPath());
        System.setProperty("catalina.base", install.getPath());
    }

    @After
    public void removeInstallFolder() throws Exception
    {
        FileUtils.deleteQuietly(install);
    }

    @Override
    protected void initSession(ActionContext actionContext)
    {
        actionContext.setSession(session);
    }

    @Override
    protected void initActionContext(ActionContext actionContext)
    {
        super.initActionContext(actionContext);
        // Merges the request's parameters with the uploads; run fills both before getActionProxy,
        // which builds this context.
        actionContext.setParameters(HttpParameters.create(request.getParameterMap()).withExtraParams(uploads).build());
    }

    /**
     * Runs the action at uri with the given name, value, name, value... parameters and returns its
     * result name; the action stays in the action field. A File value is handed to the action as an
     * upload is.
     */
    protected String run(String uri, Object... params) throws Exception
    {
        request = new MockHttpServletRequest();
        request.setRemoteUser("admin");
        response = new MockHttpServletResponse();
        uploads.clear();
        // Pairs are read two at a time: run(uri, "name", "x", "file", f) puts name=x on the
        // request and f into uploads. An odd count or a non-String name throws.
        for (int i = 0; i < params.length; i += 2)
        {
            if (params[i + 1] instanceof String)
            {
                request.addParameter((String) params[i], (String) params[i + 1]);
            } else
            {
                uploads.put((String) params[i], params[i + 1]);
            }
        }
        ActionProxy proxy = getActionProxy(uri);
        result = proxy.execute();
        action = proxy.getAction();
        return result;
    }

    /**
     * The messages of the last action, as "level: text".
     */
    protected List<String> messages()
    {
        List<String> texts = new ArrayList<String>();
        for (Message m : ((BaseAction) action).getMessages())
        {
            texts.add(m.toString());
        }
        return texts;
    }
}
