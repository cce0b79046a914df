/*
 * Sends a song file as a download attachment. The song id in the URI is first tried as a link id;
 * if that resolves to a known song it is sent at once. Otherwise the id is used as a plain song
 * id, and the song is sent only if the user's group may access it, or, when a playlist link id is
 * present, if that playlist holds it.
 */
package rennoren.web.actions;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rennoren.LinkIds;
import rennoren.RennoRenSong;
import rennoren.db.MusicDatabase;
import rennoren.util.StreamUtil;

public class DownloadSongAction extends BaseAction
{
    public String getPattern()
    {
        // Group 2 is an optional playlist link id, group 3 the song id: /downloadSong/abc/42 gives
        // abc and 42, /downloadSong/42 gives null and 42.
        return "/downloadSong/((\\S+?)/)?(\\d+)";
    }

    @Override
    public String getDirectLinkPlaylistId()
    {
        return matcher.group(2);
    }

    @Override
    public String getDirectLinkSongId()
    {
        return matcher.group(3);
    }

    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        MusicDatabase db = getApp().getMusicDatabase();
        LinkIds linkIds = LinkIds.getInstance();
        String linkPlaylistId = getDirectLinkPlaylistId();
        String linkSongId = getDirectLinkSongId();

        String songId = linkIds.getSongId(linkSongId);
        if(songId != null && db.getSong(songId) != null)
            returnSong(request, response, db.getSong(songId));
        else
        {
            songId = linkSongId;

            RennoRenSong song = db.getSong(songId);
            if(song == null)
            {
                logAction(request, "There is no song with the provided id");
                // Nothing is written and no status is set, so the reply is empty.
                return;
            }

            String playlistPersistentId = linkIds.getPlaylistPersistentId(linkPlaylistId);
            if(
                (linkPlaylistId == null && !getApp().getPermissionsHandler(user.getGroup()).canAccessSong(song)) ||
                (linkPlaylistId != null && !getApp().getMusicDatabase().getPlaylistSongs().get(playlistPersistentId).contains(song))
            )
            {
                logAction(request, "user requested song he doesn't have access to: " + song.name);
                return;
            }

            returnSong(request, response, song);
        }
    }

    private void returnSong(HttpServletRequest request, HttpServletResponse response, RennoRenSong song)
    {
        String logStr = "Downloading song \"" + song.name + "\"";
        if( !song.artist.equals("") ) logStr += " by \"" + song.artist + "\"";
        logAction(request, logStr);

        File file = song.getFile();

        response.setContentType("application/octet-stream");
        // The file name is the song name plus its format, e.g. name Intro and format mp3 give
        // Intro.mp3.
        response.addHeader("Content-Disposition", "attachment; filename=\"" + song.name + "." + song.format + "\"");
        response.addHeader("Content-length", String.valueOf( file.length() ));

        StreamUtil.writeSongToOutputStream(response, file);
    }

    @Override
    public String contentType()
    {
        // Null keeps processAction from setting a type over the octet-stream type set in
        // returnSong.
        return null;
    }

    @Override
    public boolean noCache()
    {
        return false;
    }
}
