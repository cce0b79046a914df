/*
 * Handles /PlayNextITunesDj/ followed by digits. The digits and the session id go to the
 * database's prependSongToItunesDj, which puts that song first in this session's iTunes DJ queue,
 * and the reply is a plain OK.
 */
package rennoren.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import rennoren.web.JSONResponse;

public class PlayNextITunesDjAction extends BaseJsonAction
{
    @Override
    public String getPattern()
    {
        return "/PlayNextITunesDj/(\\d+)";
    }

    @Override
    public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException
    {
        logAction(request, "Playing song next in iTunesDJ");

        getApp().getMusicDatabase().prependSongToItunesDj(request.getSession().getId(), matcher.group(1));
        return new JSONResponse(JSONResponse.ReplyCode.OK);
    }
}
