package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rennoren.LinkIds;

/**
 * The main page, opening with a playlist loaded. The id is a playlist link id from
 * GetPlaylistLinkAction or a playlist persistent id.
 */
public class PlaylistsPageAction extends MainPageAction {
	@Override
	public String getPattern() {
		// \w+ allows only letters, digits and '_'.
		return "/playlists/(\\w+)";
	}

	@Override
	public boolean requiresAuthentication() {
		// Unlike the plain main page, this one needs a login.
		return true;
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String playlistId = matcher.group(1);
		logAction(request, "Opening the page of playlist " + playlistId);

		String playlistPersistentId = LinkIds.getInstance().getPlaylistPersistentId(playlistId);
		boolean isLink = playlistPersistentId != null;
		// The page keeps the id as given, link or persistent, but its name comes from the
		// persistent id. An unknown id gives a null name, which is written as empty.
		writePage(response, playlistId, getPlaylistName(isLink ? playlistPersistentId : playlistId), isLink);
	}
}
