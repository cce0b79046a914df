package rennoren.web.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import rennoren.LinkIds;
import rennoren.RennoRenSong;
import rennoren.db.MusicDatabase;
import rennoren.db.PermissionsHandler;
import rennoren.util.JSONUtil;
import rennoren.web.JSONResponse;

/**
 * The songs of one playlist. The id is a playlist persistent id or a link id from
 * GetPlaylistLinkAction; the Party Shuffle playlist gives the session's iTunes DJ queue.
 */
public class PlaylistsAction extends BaseJsonAction {
	/**
	 * For example, /playlists/ajax/ABC/sort=name&dir=1&startIndex=0&results=25 asks for 25 songs
	 * of ABC from index 0, sorted by name in DESC order.
	 */
	@Override
	public String getPattern() {
		// Group 1 is the playlist id. Groups 3 and 4 are the optional sort field and direction
		// digit. Groups 5 and 6 are the start index and page size.
		return "/playlists/ajax/(\\S+?)/(sort=(\\S+?)&dir=(\\d)&)?startIndex=(\\d+)&results=(\\d+)";
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {

		String playlistId;
		try {
			// The id arrives URL-encoded in the path.
			playlistId = URLDecoder.decode(matcher.group(1), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		MusicDatabase db = getApp().getMusicDatabase();
		PermissionsHandler permissionsHandler = getApp().getPermissionsHandler(user.getGroup());

		// A live link id gives its playlist whatever the group. A persistent id needs the group's
		// access, except the Party Shuffle one, which holds the session's own queue.
		String playlistPersistentId = LinkIds.getInstance().getPlaylistPersistentId(playlistId);
		boolean throughLink = playlistPersistentId != null;
		if (!throughLink) {
			playlistPersistentId = playlistId;
			if (!playlistPersistentId.equals(db.getITunesDjPlaylistPersistentId()) &&
					!permissionsHandler.canAccessPlaylist(playlistPersistentId)) {
				// A denied request is logged with the playlist's name.
				logAction(request, "Requesting a playlist he doesn't have access to: "
						+ db.getPlaylistName(playlistPersistentId));
				return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
			}
		}

		logAction(request, "Asking for songs of playlist \"" + db.getPlaylistName(playlistPersistentId) + "\"");

		// dir stays null when the URL has no sort part. "0" gives ASC and any other digit DESC.
		RennoRenSong.Dir dir = null;
		if (matcher.group(4) != null)
			dir = matcher.group(4).equals("0") ? RennoRenSong.Dir.ASC : RennoRenSong.Dir.DESC;

		int startIndex = Integer.parseInt(matcher.group(5));
		int results = Integer.parseInt(matcher.group(6));

		// The sort field is null when there is no sort part. The session id picks the session's
		// own DJ queue.
		List<RennoRenSong> listAllSongObjs = db.getPlaylist(playlistPersistentId, matcher.group(3), dir,
				request.getSession().getId());

		// A link gives every song of its playlist
		if (!throughLink)
			permissionsHandler.filterOutUnaccessibleSongs(listAllSongObjs);

		// startIndex and results select the page of the song list that is sent.
		return new JSONResponse(JSONResponse.ReplyCode.OK, JSONUtil.getSongsJSON(listAllSongObjs, startIndex,
				results));
	}

}
