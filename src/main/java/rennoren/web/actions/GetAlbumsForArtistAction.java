/*
 * Answers a genre-and-artist query with the albums the caller's group may access, as a JSON page
 * object. Both path segments are URL-decoded, and the permissions handler for the user's group
 * picks the albums. The reply reports every album at once, with a total count and a first position
 * of 1.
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

public class GetAlbumsForArtistAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/getAlbumsForArtist/(\\S+)/(\\S+)";
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {
		String genre, artist;
		try {
			genre = URLDecoder.decode(matcher.group(1), "UTF-8");
			artist = URLDecoder.decode(matcher.group(2), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 support is required of every Java platform, so this branch is not expected to
			// run. The exception is rethrown unchecked because the method only declares
			// JSONException.
			throw new RuntimeException(ex);
		}

		logAction(request, "Asking for albums for genre \"" + genre
				+ "\", artist \"" + artist + "\"");

		Set<String> albums = getApp().getPermissionsHandler(
				user.getGroup()).getAccessibleAlbumsForGenreArtist(genre, artist);

		JSONObject albumsJSON = new JSONObject()
				.put("totalResultsAvailable", albums.size())
				.put("firstResultPosition", 1);

		// Putting an empty array first keeps "records" in the reply as [] when no album is
		// accessible. Each append then adds one {"albumName": ...} object.
		albumsJSON.put("records", new JSONArray());
		for (String album : albums)
			albumsJSON.append("records", new JSONObject().put("albumName",
					album));

		return new JSONResponse(JSONResponse.ReplyCode.OK, albumsJSON);
	}

}
