/*
 * Pages through a text log that is read whole as UTF-8 on every call. readFile clamps the start,
 * takes up to linesToWrite lines and records the page bounds in startingPos and linesRead. Callers
 * use these bounds to ask for the next or previous page.
 */
package ch.dunes.vso.configuration.web.commons.log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Reads a log file one page of lines at a time; a missing file reads as empty.
 */
public class LogFileReader
{
    public int linesToWrite = 100;

    /**
     * The line after the page last read.
     */
    public long linesRead;

    /**
     * The first line of the page last read.
     */
    public long startingPos;

    private final File logFile;

    public LogFileReader(File logFile)
    {
        this.logFile = logFile;
    }

    private List<String> lines() throws IOException
    {
        return logFile.isFile() ? FileUtils.readLines(logFile, "UTF-8") : Collections.<String>emptyList();
    }

    public long getNumberOfLines() throws Exception
    {
        return lines().size();
    }

    /**
     * At most linesToWrite lines from line fromLine on (from 0 when negative).
     */
    public String readFile(long fromLine) throws Exception
    {
        List<String> lines = lines();
        startingPos = Math.min(Math.max(fromLine, 0), lines.size());
        linesRead = Math.min(startingPos + linesToWrite, lines.size());
        StringBuilder text = new StringBuilder();
        for (String line : lines.subList((int) startingPos, (int) linesRead))
        {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    /**
     * The page before line fromLine; near the top of the file, the first page.
     */
    public String readBackwards(long fromLine) throws Exception
    {
        return readFile(fromLine - linesToWrite);
    }
}
