/*
 * Checks that the listener configures log4j from conf/log4j.xml under catalina.base and reloads
 * that file when it changes. The test writes an INFO configuration and starts the listener with no
 * servlet context. It checks that info lines reach the log file and debug lines do not, then
 * rewrites the file at DEBUG and waits for the reload.
 */
package ch.dunes.vso.configuration.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4jServletContextListenerTest
{
    /**
     * Builds a configuration whose "listener" logger writes at the given level to a file appender,
     * one bare message per line.
     */
    private static String config(File log, String level)
    {
        return "<?xml version=\"1.0\"?>\n<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
                + "<appender name=\"f\" class=\"org.apache.log4j.FileAppender\"><param name=\"File\" value=\"" + log.getPath()
                + "\"/><layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%m%n\"/></layout></appender>"
                + "<logger name=\"listener\"><level value=\"" + level + "\"/><appender-ref ref=\"f\"/></logger></log4j:configuration>";
    }

    @Test
    public void logsAsTheCatalinaBaseConfigurationSaysAndFollowsItsChanges() throws Exception
    {
        File base = Files.createTempDirectory("catalina").toFile();
        File log = new File(base, "test.log");
        File xml = new File(base, "conf/log4j.xml");
        FileUtils.writeStringToFile(xml, config(log, "INFO"), "UTF-8");
        System.setProperty("catalina.base", base.getPath());
        new Log4jServletContextListener().contextInitialized(null);

        Logger.getLogger("listener").info("first line");
        Logger.getLogger("listener").debug("hidden line");
        String text = FileUtils.readFileToString(log, "UTF-8");
        assertTrue(text.contains("first line"));
        assertFalse(text.contains("hidden line"));

        FileUtils.writeStringToFile(xml, config(log, "DEBUG"), "UTF-8");
        // Moves the modification time a second ahead, so the rewrite counts as a change even if
        // both writes fall in the same timestamp tick.
        xml.setLastModified(System.currentTimeMillis() + 1000);
        // Gives the listener time to notice the changed file before the debug line is logged.
        Thread.sleep(16000);
        Logger.getLogger("listener").debug("shown line");
        assertTrue(FileUtils.readFileToString(log, "UTF-8").contains("shown line"));
        FileUtils.deleteQuietly(base);
    }
}
