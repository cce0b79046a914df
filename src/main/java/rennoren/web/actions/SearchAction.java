/*
 * Runs a song search whose text, optional sort and paging all come from the URL path. It filters
 * out songs the caller's group may not access and returns one page of the remaining songs as JSON.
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

public class SearchAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		// Groups: 1 is the search text, 3 the sort field and 4 the direction digit (both absent
		// without the sort block), 5 the start index, 6 the page size. E.g.
		// /search/foo%20bar/sort=name&dir=1&startIndex=0&results=25 searches "foo bar" by name,
		// descending, 25 results from 0.
		return "/search/(\\S+)/(sort=(\\S+)&dir=(\\d)&)?startIndex=(\\d+)&results=(\\d+)";
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException {

		String searchStr = matcher.group(1);
		try {
			searchStr = URLDecoder.decode(searchStr, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		logAction(request, "Searching for \"" + searchStr + "\"");

		RennoRenSong.Dir dir = null;
		if (matcher.group(4) != null) {
			// "0" means ascending and any other digit descending; dir stays null when no sort
			// block was given.
			dir = matcher.group(4).equals("0") ? RennoRenSong.Dir.ASC : RennoRenSong.Dir.DESC;
		}

		int startIndex = Integer.parseInt(matcher.group(5));
		int results = Integer.parseInt(matcher.group(6));

		List<RennoRenSong> listAllSongObjs = getApp().getMusicDatabase().searchForSong(searchStr, matcher.group(3), dir);

		// The caller's group decides which songs are filtered out before getSongsJSON builds the
		// page.
		getApp().getPermissionsHandler(user.getGroup()).filterOutUnaccessibleSongs(listAllSongObjs);

		return new JSONResponse(JSONResponse.ReplyCode.OK, JSONUtil.getSongsJSON(listAllSongObjs, startIndex, results));
	}

}
