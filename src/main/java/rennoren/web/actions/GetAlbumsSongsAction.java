/*
 * Returns one page of an album's songs as JSON, optionally sorted. The path carries genre, artist
 * and album, an optional sort field and direction, and then the start index and page size. The
 * database lists the songs, the group's permissions handler removes those the user may not access,
 * and JSONUtil cuts out the requested page.
 */
package rennoren.web.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import rennoren.RennoRenSong;
import rennoren.util.JSONUtil;
import rennoren.web.JSONResponse;

public class GetAlbumsSongsAction extends BaseJsonAction {
	@Override
	public String getPattern() {
		// For "/getAlbumSongs/Rock/Queen/Jazz/sort=name&dir=1&startIndex=0&results=25", groups 1–3
		// are Rock, Queen and Jazz, group 5 is "name", group 6 is "1", group 7 is "0" and group 8
		// is "25". Without the sort part, groups 4–6 are null.
		return "/getAlbumSongs/(\\S+?)/(\\S+?)/(\\S+?)/(sort=(\\S+?)&dir=(\\d)&)?startIndex=(\\d+)&results=(\\d+)";
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {

		String genre = matcher.group(1);
		String artist = matcher.group(2);
		String album = matcher.group(3);

		try {
			genre = URLDecoder.decode(genre, "UTF-8");
			artist = URLDecoder.decode(artist, "UTF-8");
			album = URLDecoder.decode(album, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		logAction(request, "Asking for songs for genre \"" + genre + "\""
				+ ", artist \"" + artist + "\"" + " and album \"" + album + "\"");

		RennoRenSong.Dir dir = null;
		// Only "0" selects ascending, and any other single digit selects descending. A missing
		// sort part leaves both dir and the sort field null for getAlbumSongs.
		if (matcher.group(6) != null)
			dir = matcher.group(6).equals("0") ? RennoRenSong.Dir.ASC : RennoRenSong.Dir.DESC;

		int startIndex = Integer.parseInt(matcher.group(7));
		int results = Integer.parseInt(matcher.group(8));

		List<RennoRenSong> listAllSongObjs = getApp().getMusicDatabase()
				.getAlbumSongs(genre, artist, album, matcher.group(5), dir);

		// The list is filtered before it is paged, so startIndex and results count only songs the
		// user can access.
		getApp().getPermissionsHandler(user.getGroup())
				.filterOutUnaccessibleSongs(listAllSongObjs);

		return new JSONResponse(JSONResponse.ReplyCode.OK, JSONUtil.getSongsJSON(listAllSongObjs, startIndex,
				results));
	}

}
