/*
 * Runs the external service command once per call, with a verb and the install path, and turns its
 * exit code and output into a result or an exception. getStatus maps the command's text answer to
 * a number.
 */
package ch.dunes.vso.configuration.web.commons.services;

import ch.dunes.util.VSOPathConstants;

import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/**
 * Drives the server service and the web server through the service command named by the system
 * property ch.dunes.service-command, run as "command verb install-folder".
 */
public class ServiceManager
{
    public static final String COMMAND_PROPERTY = "ch.dunes.service-command";

    public void start() throws Exception
    {
        run("start");
    }

    public void stop() throws Exception
    {
        run("stop");
    }

    public void install() throws Exception
    {
        run("install");
    }

    public void uninstall() throws Exception
    {
        run("uninstall");
    }

    public void restartWebserver() throws Exception
    {
        run("restart-webserver");
    }

    /**
     * 1 stopped, 2 starting, 3 stopping, 4 running, -1 for any other answer.
     */
    public int getStatus() throws Exception
    {
        // The whole trimmed output must be exactly one of these lowercase words: "running" has
        // index 3 and gives 4, while "Running" or an empty answer gives -1.
        int i = Arrays.asList("stopped", "starting", "stopping", "running").indexOf(run("status"));
        return i < 0 ? -1 : i + 1;
    }

    /**
     * Runs the command with the verb and returns its output; a failing command throws with it.
     */
    private String run(String verb) throws Exception
    {
        String command = System.getProperty(COMMAND_PROPERTY);
        if (command == null)
        {
            throw new IllegalStateException("No service command set in " + COMMAND_PROPERTY);
        }
        // Error output is merged into standard output, so a failure message can be taken from one
        // stream.
        Process p = new ProcessBuilder(command, verb, VSOPathConstants.getInstallPath()).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so the command can't block on a full pipe.
        String out = IOUtils.toString(p.getInputStream(), "UTF-8").trim();
        if (p.waitFor() != 0)
        {
            // A failing command with no output still gets a message naming the command and the
            // verb.
            throw new Exception(out.length() > 0 ? out : command + " " + verb + " failed");
        }
        return out;
    }
}
