/*
 * JSON endpoint that appends the song id captured from the URI to the iTunes DJ list, passing the
 * HTTP session id along.
 */
package rennoren.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import rennoren.web.JSONResponse;

public class AddITunesDjAction extends BaseJsonAction
{
    @Override
    public String getPattern()
    {
        // Group 1 is the numeric id, e.g. /AddITunesDj/ajax/42 gives 42.
        return "/AddITunesDj/ajax/(\\d+)";
    }

    @Override
    public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException
    {
        logAction(request, "Adding song to iTunesDJ");

        getApp().getMusicDatabase().appendSongToItunesDj(request.getSession().getId(), matcher.group(1));
        return new JSONResponse(JSONResponse.ReplyCode.OK);
    }
}
