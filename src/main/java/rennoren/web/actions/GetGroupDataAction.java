/*
 * Lets an admin read one group's settings by name. After the admin check, the decoded name is
 * looked up in the shared RennoRenApp.groups registry. An unknown name gets an ERROR reply with a
 * message; otherwise the group's flags and its playlist access, worked out against the current
 * music database, come back as one JSON object.
 */
package rennoren.web.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.RennoRenApp;
import rennoren.db.MusicDatabase;
import rennoren.user.Group;
import rennoren.web.JSONResponse;

public class GetGroupDataAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/getGroupData/(\\S+)";
	}

	@Override
	public JSONResponse handleJSONRequest(final HttpServletRequest request,
			final HttpServletResponse response) throws JSONException {

		// This check runs before the name is decoded or looked up, so a non-admin gets
		// UNAUTHORIZED whether or not the group exists.
		if (!user.getGroup().isAdmin()) {
			logAction(request,
					"Unauthorized operation: getting group data",
					Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		String groupName;
		try {
			groupName = URLDecoder.decode(matcher.group(1), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		// Get the bean for the selected group
		Group group = RennoRenApp.groups.get(groupName);

		// An unknown name is logged as a warning and answered with ERROR, so the getters below are
		// never called on null.
		if (group == null) {
			// Oops, group doesn't exist!
			logAction(request, "Getting group data: group \"" + groupName
					+ "\" no longer exists", Level.WARN_INT);

			return new JSONResponse(JSONResponse.ReplyCode.ERROR,
					"Error: this group no longer exists");
		}

		// Send group data
		MusicDatabase db = getApp().getMusicDatabase();
		// Both playlist fields are worked out against the same database instance fetched just
		// above.
		List<String> accessPlaylists = group.getAccessPlaylists(db);
		// A null playlist list is sent as JSONObject.NULL, because org.json's put with a plain
		// null removes the key and "access_playlists" would then be missing.
		JSONObject groupJson = new JSONObject()
				.put("name", group.getName())
				.put("isAnonymous", group.isAnonymous())
				.put("isAdmin", group.isAdmin())
				.put("hasAccess", group.hasAccess())
				.put("canRate", group.canRate())
				.put("access_playlists",
						accessPlaylists == null ? JSONObject.NULL : new JSONArray(accessPlaylists))
				.put("access_playlists_summary",
						group.getAccessPlaylistsSummary(db));

		return new JSONResponse(JSONResponse.ReplyCode.OK, groupJson);
	}

}
