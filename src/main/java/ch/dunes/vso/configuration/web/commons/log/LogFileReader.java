package ch.dunes.vso.configuration.web.commons.log;

import java.io.File;

/**
 * Reads a log file one page of lines at a time.
 */
public class LogFileReader
{
    public int linesToWrite = 100;

    public long linesRead;

    public long startingPos;

    public LogFileReader(File logFile)
    {
    }

    public long getNumberOfLines() throws Exception
    {
        return 0;
    }

    public String readFile(long fromLine) throws Exception
    {
        return "";
    }

    public String readBackwards(long fromLine) throws Exception
    {
        return "";
    }
}
