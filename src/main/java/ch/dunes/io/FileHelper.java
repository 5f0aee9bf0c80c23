/*
 * Copies one file onto another by handing both to Commons IO FileUtils.copyFile, passing any
 * IOException on.
 */
package ch.dunes.io;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File utilities.
 */
public class FileHelper
{
    public static void copyFile(File from, File to) throws IOException
    {
        FileUtils.copyFile(from, to);
    }
}
