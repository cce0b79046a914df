/*
 * Copies a song file into a servlet response body, logging rather than throwing any open, read or
 * write failure, so a failed stream never ends the request with an exception. The response variant
 * marks unreadable files 404 and then hands the stream to the raw variant.
 */
package rennoren.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.mortbay.jetty.EofException;

import rennoren.Logger;

public class StreamUtil
{
    public static void writeSongToOutputStream(HttpServletResponse response, File file)
    {
        // A missing or unreadable file is told to the client, not sent as an empty song
        if(!file.canRead())
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        try
        {
            StreamUtil.writeSongToOutputStream(response.getOutputStream(), file);
        }
        catch(IOException e)
        {
            Logger.warn("IO Exception: " + file);
        }
    }

    public static void writeSongToOutputStream(ServletOutputStream outputStream, File file)
    {
        InputStream fileStream = null;
        try
        {
            fileStream = new FileInputStream(file);
            // Copies until the file ends; the output stream is left open for the container.
            IOUtils.copy(fileStream, outputStream);
        }
        catch(EofException e)
        {
            //Jetty specific exception. Nothing to worry about
            Logger.info("Connection reset by client");
        }
        catch(FileNotFoundException e)
        {
            Logger.warn("FILE WAS NOT FOUND: " + file);
        }
        catch(IOException e)
        {
            Logger.warn("IO Exception: " + file);
        }
        finally
        {
            // closeQuietly ignores null and close errors, so this also covers a file that failed
            // to open.
            IOUtils.closeQuietly(fileStream);
        }
    }
}
