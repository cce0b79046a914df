/*
 * Gives an admin the persistent ids and names of all playlists in the music database, in the order
 * getSortedPlaylists returns them. Any other group gets an UNAUTHORIZED reply and a warning in the
 * log.
 */
package rennoren.web.actions;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.web.JSONResponse;

public class GetAllPlaylistsAction extends BaseJsonAction {
	@Override
	public String getPattern() {
		return "/getAllPlaylists";
	}

	@Override
	public JSONResponse handleJSONRequest(final HttpServletRequest request,
			final HttpServletResponse response) throws JSONException {

		if (!user.getGroup().isAdmin()) {
			logAction(request, "Unauthorized operation: getting groups list",
					Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		JSONObject playlistsJSON = new JSONObject();
		// The two arrays run in parallel: index i of "persistentIds" and index i of "names"
		// describe the same playlist. Both are filled in one pass, with the entry key as the id
		// and the entry value as the name.
		JSONArray availablePersistentIds = new JSONArray();
		JSONArray availableNames = new JSONArray();
		for (Map.Entry<String, String> playlist : getApp().getMusicDatabase().getSortedPlaylists()) {
			availablePersistentIds.put(playlist.getKey());
			availableNames.put(playlist.getValue());
		}

		playlistsJSON.put("persistentIds", availablePersistentIds).put("names",
				availableNames);
		return new JSONResponse(JSONResponse.ReplyCode.OK, playlistsJSON);
	}
}
