/*
 * Issues a shareable id for a playlist the caller may access. If the anonymous group has access
 * and getAccessPlaylists returns null for it, the playlist's own persistent id is returned, marked
 * as not expiring. Otherwise the shared LinkIds singleton hands out a link id, marked as expiring.
 */
package rennoren.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import rennoren.LinkIds;
import rennoren.RennoRenApp;
import rennoren.db.MusicDatabase;
import rennoren.web.JSONResponse;

public class GetPlaylistLinkAction extends BaseJsonAction {
	@Override
	public String getPattern() {
		return "/getPlaylistLink/(\\S+)";
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {

		logAction(request, "Asking for playlist link");

		String playlistPersistentId = matcher.group(1);
		MusicDatabase db = getApp().getMusicDatabase();
		// The access check comes first, so a denied caller gets neither a link nor the raw id. The
		// log line names the playlist through the database.
		if (!getApp().getPermissionsHandler(user.getGroup())
				.canAccessPlaylist(playlistPersistentId)) {
			logAction(request, "Requesting a playlist he doesn't have access to: "
					+ db.getPlaylistName(playlistPersistentId));
			return new JSONResponse(
					JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		// Both conditions must hold for the raw id to be returned. Anonymous access that comes
		// with a playlist list still goes through LinkIds.
		if (RennoRenApp.groups.getAnonymous().hasAccess() &&
				(RennoRenApp.groups.getAnonymous().getAccessPlaylists(db) == null)) {
			return new JSONResponse(JSONResponse.ReplyCode.OK, new JSONObject()
					.put("expires", false).put("linkId", playlistPersistentId));
		}
		LinkIds linkIds = LinkIds.getInstance();
		String linkId = linkIds.getPlaylistLinkId(playlistPersistentId);
		return new JSONResponse(JSONResponse.ReplyCode.OK, new JSONObject()
				.put("expires", true).put("linkId", linkId));
	}

}
