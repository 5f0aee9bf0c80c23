/*
 * Collects the bytes written to a servlet output stream in memory, so they can be read back with
 * getBytes instead of reaching the client.
 */
package ch.dunes.vso.configuration.web.filters;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;

/**
 * Keeps everything written to it in memory instead of sending it.
 */
public class CapturingServletOutputStream extends ServletOutputStream
{
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    public void write(int b)
    {
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len)
    {
        buffer.write(b, off, len);
    }

    /**
     * Each call returns a new copy of all the bytes written so far.
     */
    public byte[] getBytes()
    {
        return buffer.toByteArray();
    }
}
