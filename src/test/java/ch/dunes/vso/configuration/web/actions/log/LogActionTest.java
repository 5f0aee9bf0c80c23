/*
 * Tests the log viewer's paging over a generated server.log, plus the log level setting and the
 * report download. The page helper renders the start position, end position, size and the first
 * and last shown lines into one string, so each step of the paging sequence is compared at once.
 * Here positions and size count lines: opening shows the last 100 lines, and next and previous
 * move from the position passed in.
 */
package ch.dunes.vso.configuration.web.actions.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.ActionTestBase;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionProxy;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class LogActionTest extends ActionTestBase
{
    private void writeLog(int lines) throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines; i++)
        {
            text.append("line ").append(i).append('\n');
        }
        FileUtils.writeStringToFile(new File(install, "log/server.log"), text.toString(), "UTF-8");
    }

    private String page(String method, String... params) throws Exception
    {
        assertEquals("success", run("/config_log/Log_" + method + ".action", params));
        LogAction a = (LogAction) action;
        // An empty page splits into a single empty string, so the first and last lines are both
        // empty and render as "..".
        String[] lines = a.getTheLog().split("\n");
        return a.getStartPos() + " " + a.getPos() + " " + a.getLogFileSize() + " " + lines[0] + ".." + lines[lines.length - 1];
    }

    @Test
    public void pagesFromTheEndToBothEnds() throws Exception
    {
        writeLog(250);
        // Opening shows the last 100 of 250 lines: start 150, end 250.
        assertEquals("150 250 250 line 150..line 249", page("execute"));
        // Next from the end gives an empty page with both positions at 250.
        assertEquals("250 250 250 ..", page("next", "pos", "250"));
        assertEquals("50 150 250 line 50..line 149", page("previous", "startPos", "150"));
        // Previous from 50 is clamped to start 0 and shows a full 100 lines.
        assertEquals("0 100 250 line 0..line 99", page("previous", "startPos", "50"));
        assertEquals("100 200 250 line 100..line 199", page("next", "pos", "100"));
        writeLog(3);
        // For a 3-line log the start is 3 - 100 = -97 and is not clamped, while the shown lines
        // are still 0 to 2.
        assertEquals("-97 3 3 line 0..line 2", page("execute"));
    }

    @Test
    public void savesTheLevelAndDownloadsTheReport() throws Exception
    {
        writeLog(1);
        assertEquals("success", run("/config_log/LogSave_execute.action", "level", "DEBUG"));
        // The level is written into the log4j properties file as the root logger's level, followed
        // by the file appender.
        assertTrue(FileUtils.readFileToString(new File(install, "conf/server-log4j.properties"), "UTF-8").contains("rootLogger=DEBUG, file\n"));
        session.clear();
        page("execute");
        assertEquals("DEBUG", ((LogAction) action).getModel().getLevel());
        run("/config_log/LogSave_execute.action", "level", "LOUD");
        // An unknown level is refused, and the refusal is read through validationErrors on the
        // value stack.
        assertEquals("[error: Unknown log level: LOUD]", ActionContext.getContext().getValueStack().findValue("validationErrors").toString());

        File tmp = new File(System.getProperty("java.io.tmpdir"));
        int zips = tmp.list((dir, name) -> name.startsWith("log_report")).length;
        // The report runs on a fresh request, and its result is not executed, so the zip stream
        // can be read here.
        request = new MockHttpServletRequest();
        ActionProxy report = getActionProxy("/config_log/LogReport_execute.action");
        report.setExecuteResult(false);
        assertEquals("export", report.execute());
        ZipInputStream zip = new ZipInputStream(((LogReportAction) report.getAction()).getInputStream());
        String names = "";
        for (ZipEntry e; (e = zip.getNextEntry()) != null;)
        {
            names += e + " ";
        }
        zip.close();
        assertTrue(names, names.contains("log/server.log") && names.contains("conf/log.properties"));
        // The temp directory holds as many log_report entries after the download as before it.
        assertEquals(zips, tmp.list((dir, name) -> name.startsWith("log_report")).length);
    }
}
