/*
 * Streams a song file at /songs/[link id/]<song id>.<extension> without requiring login. The song
 * is sent if the caller's group may access it. Otherwise the optional path segment is tried first
 * as a public song link, then as a public playlist link whose playlist must contain the song.
 * Sending sets download headers, caches the album's cover on first use and writes the file to the
 * response.
 */
package rennoren.web.actions;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rennoren.LinkIds;
import rennoren.Logger;
import rennoren.RennoRenSong;
import rennoren.db.MusicDatabase;
import rennoren.util.StreamUtil;

public class SongAction extends BaseAction {

	@Override
	public String getPattern() {
		// Group 2 is the optional link segment, matched lazily up to the first slash, and group 3
		// the numeric song id; e.g. /songs/abc/42.mp3 gives link abc and id 42.
		return "/songs/((\\S+?)/)?(\\d+).(.+)";
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public String contentType() {
		return null;
	}

	@Override
	public boolean noCache() {
		return false;
	}

	@Override
	public String getDirectLinkPlaylistId() {
		return matcher.group(2);
	}

	@Override
	public String getDirectLinkSongId() {
		// Both direct-link getters return the same path segment, so one value is checked first as
		// a song link and then as a playlist link.
		return getDirectLinkPlaylistId();
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) {

		MusicDatabase db = getApp().getMusicDatabase();

		String songId = matcher.group(3);
		RennoRenSong song = db.getSong(songId);
		if (song == null) {
			logAction(request, "There is no song with the provided id");
			return;
		}

		// If the song is accessible, stream it
		if (getApp().getPermissionsHandler(user.getGroup()).canAccessSong(song)) {
			returnSong(request, response, song);
			return;
		}

		// The song is not accessible to the user's group
		LinkIds linkIds = LinkIds.getInstance();

		// Check if the user has followed a publicLinkSongId and that ID is correct
		String linkSongId = getDirectLinkSongId();
		// When this resolves, the linked song is streamed, and it may differ from the song named
		// by the numeric id.
		songId = linkIds.getSongId(linkSongId);

		if (songId != null && db.getSong(songId) != null) {
			returnSong(request, response, db.getSong(songId));
			return;
		}

		// Check if the user has followed a publicLinkPlaylistId and that ID is correct
		String linkPlaylistId = getDirectLinkPlaylistId();
		String playlistPersistentId = linkIds.getPlaylistPersistentId(linkPlaylistId);

		// With no link segment, the request is refused, since group access already failed above.
		// With a segment, the requested song must be in the linked playlist's song list.
		if ((linkPlaylistId == null && !getApp().getPermissionsHandler(user.getGroup()).canAccessSong(song)) ||
				(linkPlaylistId != null && !getApp().getMusicDatabase().getPlaylistSongs().get(playlistPersistentId).contains(song))) {
			logAction(request, "user requested song he doesn't have access to: " + song.name);
			return;
		}

		returnSong(request, response, song);
	}

	private void returnSong(HttpServletRequest request, HttpServletResponse response, RennoRenSong song) {
		File file = song.getFile();

		Logger.debug("fileName: " + file.toString());
		Logger.debug("file size: " + file.length());

		String logStr = "Streaming song \"" + song.name + "\"";
		if (!song.artist.equals("")) {
			logStr += " by \"" + song.artist + "\"";
		}
		logAction(request, logStr);

		response.setContentType("application/octet-stream");
		// The file name offered to the client is "song." plus the song's format, not its title.
		response.addHeader("Content-Disposition", "attachment; filename=\"song." + song.format + "\"");
		response.addHeader("Content-length", String.valueOf(file.length()));

		// Covers are cached per album name. If getCover throws, nothing is stored, so the next
		// request for that album tries again.
		if (!getApp().getCoversPool().containsKey(song.album)) {
			try {
				getApp().getCoversPool().put(song.album, song.getCover());
			} catch (Exception ex) {
				Logger.debug("Song doesn't have cover art");
			}

		}

		// All headers are set before the body is written.
		StreamUtil.writeSongToOutputStream(response, file);
	}

}
