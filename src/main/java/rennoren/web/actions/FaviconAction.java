/*
 * Serves the icon bundled on the classpath, open to everyone and cacheable; the whole resource is
 * read into memory first so an exact Content-length can be sent.
 */
package rennoren.web.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FaviconAction extends BaseAction
{
    @Override
    public String getPattern()
    {
        return "/favicon.ico";
    }

    @Override
    public boolean requiresAuthentication()
    {
        return false;
    }

    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Resolved from the classpath root, as the path starts with a slash.
        InputStream faviconFile = getClass().getResourceAsStream("/rennoren/resources/favicon.ico");

        int b;
        ArrayList<Byte> resourceBytes = new ArrayList<Byte>();
        // Read one byte at a time into a list, then copied to an array, since the size isn't known
        // beforehand.
        while( (b = faviconFile.read()) != -1)
        {
            resourceBytes.add((byte)b);
        }
        faviconFile.close();

        byte[] resourceBytesArray = new byte[resourceBytes.size()];
        int i = 0;
        for(byte resourceByte : resourceBytes)
        {
            resourceBytesArray[i++] = resourceByte;
        }

        response.addHeader("Content-length", String.valueOf( resourceBytesArray.length ));
        response.getOutputStream().write(resourceBytesArray);
    }

    public String contentType()
    {
        return "image/x-icon";
    }

    public boolean noCache()
    {
        return false;
    }
}
