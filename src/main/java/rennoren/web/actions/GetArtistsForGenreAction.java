/*
 * Lists the artists of one genre that the caller's group may access, as a JSON page with a total
 * count, a first position of 1 and a "records" array. The genre is URL-decoded from the path, so
 * "Hip%20Hop" and "Hip+Hop" both ask for "Hip Hop".
 */
package rennoren.web.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.web.JSONResponse;

public class GetArtistsForGenreAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/getArtistsForGenre/(\\S+)";
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {
		String genre;
		try {
			genre = URLDecoder.decode(matcher.group(1), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is always supported, so this branch is not expected to run. The checked
			// exception is wrapped because the method only declares JSONException.
			throw new RuntimeException(ex);
		}

		logAction(request, "Asking for artists for genre \"" + genre + "\"");

		Set<String> artists = getApp()
				.getPermissionsHandler(user.getGroup())
				.getAccessibleArtistsForGenre(genre);

		JSONObject artistsJSON = new JSONObject();
		artistsJSON.put("totalResultsAvailable", artists.size());
		artistsJSON.put("firstResultPosition", 1);

		// Seeding "records" with an empty array makes a genre with no accessible artists reply
		// with [] rather than no key. Each append adds an {"artistName": ...} object.
		artistsJSON.put("records", new JSONArray());
		for (String artist : artists)
			artistsJSON.append("records", new JSONObject().put("artistName",
					artist));

		return new JSONResponse(JSONResponse.ReplyCode.OK, artistsJSON);
	}

}
