package rennoren.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import rennoren.web.JSONResponse;

// SKELETON: to be written
public class PlaylistsAction extends BaseJsonAction {
	@Override
	public String getPattern() {
		return "/PlaylistsAction";
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException {
		return new JSONResponse(JSONResponse.ReplyCode.OK);
	}
}
