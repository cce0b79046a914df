package rennoren.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import rennoren.LinkIds;
import rennoren.RennoRenApp;
import rennoren.web.JSONResponse;

/**
 * Returns a shareable id for one song. The id is used exactly as matched, with no URL decoding.
 */
public class GetSongLinkAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/getSongLink/(\\S+)";
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {

		logAction(request, "Asking for song link");

		String songId = matcher.group(1);
		// As for playlist links, the caller's group is checked before any link is issued
		if (!getApp().getPermissionsHandler(user.getGroup())
				.canAccessSong(getApp().getMusicDatabase().getSong(songId))) {
			logAction(request, "Requesting a song he doesn't have access to: " + songId);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}
		// if anonymous users can access the full library, don't do
		// anything, since the song id is already public
		if (RennoRenApp.groups.getAnonymous().hasFullAccess(
				getApp().getMusicDatabase())) {
			return new JSONResponse(JSONResponse.ReplyCode.OK, new JSONObject()
					.put("expires", false).put("linkId", songId));
		} else {
			// Otherwise the song id is replaced by one from LinkIds, and expires true tells the
			// client the link is not permanent.
			LinkIds linkIds = LinkIds.getInstance();
			String linkId = linkIds.getSongLinkId(songId);

			return new JSONResponse(JSONResponse.ReplyCode.OK, new JSONObject()
					.put("expires", true).put("linkId", linkId));
		}
	}
}
