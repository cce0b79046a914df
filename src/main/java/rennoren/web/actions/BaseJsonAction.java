/*
 * Turns an action into a JSON endpoint: subclasses return a JSONResponse, which is written to the
 * response writer, and the content type is fixed to JSON.
 */
package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import rennoren.web.JSONResponse;

public abstract class BaseJsonAction extends BaseAction
{
    @Override
    public final void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        try
        {
            JSONObject jsonResponse = handleJSONRequest(request, response).getJSONObject();
            jsonResponse.write(response.getWriter());
        }
        catch(JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    public abstract JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException;

    @Override
    public final String contentType()
    {
        return "application/json; charset=UTF-8";
    }
}
