/*
 * Limits what a user group can see of the MusicDatabase. Each check reads the group's access
 * playlist list: null means unrestricted and the database result passes through, otherwise access
 * is the union of songs on the listed playlists. setGroup must be called before any check, since
 * every method reads the group field.
 */
package rennoren.db;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rennoren.RennoRenSong;
import rennoren.user.Group;

public class PermissionsHandler {

    MusicDatabase db;
    Group group;

    public PermissionsHandler(MusicDatabase db) {
        this.db = db;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * A null list allows every playlist; an empty list allows none.
     */
    public boolean canAccessPlaylist(String playlistPersistentId) {
        List<String> access_playlists = group.getAccessPlaylists();
        return (access_playlists == null) || (access_playlists.contains(playlistPersistentId));
    }

    /**
     * Builds the union of songs on the allowed playlists and keeps only list entries found in it;
     * with an empty access list every entry is removed.
     */
    public void filterOutUnaccessibleSongs(List<RennoRenSong> songs) {
        List<String> access_playlists = group.getAccessPlaylists();
        if (access_playlists == null) {
            return;
        }
        Set<RennoRenSong> accessibleSongs = new HashSet<RennoRenSong>();
        Multimap<String, RennoRenSong> playlistSongs = db.getPlaylistSongs();
        for (String playlistPersistentId : access_playlists) {
            accessibleSongs.addAll(playlistSongs.get(playlistPersistentId));
        }
        // Filters the caller's list in place, using RennoRenSong equality.
        songs.retainAll(accessibleSongs);
    }

    public Set<String> getAccessibleAlbumsForGenreArtist(String genre, String artist) {
        List<String> access_playlists = group.getAccessPlaylists();
        // The albums from the genre and artist lookup are kept only if some song on an allowed
        // playlist carries that album name; the lookup returns a case-insensitive set, so the
        // match ignores case.
        Set<String> albumsGenreartist = db.getAlbumsForGenreArtist(genre, artist);
        if ((access_playlists == null)) {
            return albumsGenreartist;
        }

        Set<String> accessibleAlbums = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        Multimap<String, RennoRenSong> playlistSongs = db.getPlaylistSongs();
        for (String playlistPersistentId : access_playlists) {
            for (RennoRenSong song : playlistSongs.get(playlistPersistentId)) {
                if (albumsGenreartist.contains(song.album)) {
                    accessibleAlbums.add(song.album);
                }
            }
        }
        return accessibleAlbums;
    }

    public boolean canAccessSong(RennoRenSong song) {
        // Reuses the list filter on a one-element list; the song is accessible when it survives.
        List<RennoRenSong> listAllSongObjs = new ArrayList<RennoRenSong>(1);
        listAllSongObjs.add(song);
        filterOutUnaccessibleSongs(listAllSongObjs);
        return listAllSongObjs.size() > 0;
    }

    public Set<String> getAccessibleArtistsForGenre(String genre) {
        List<String> access_playlists = group.getAccessPlaylists();
        // Same intersection as for albums: artists from the genre lookup that appear on a song of
        // an allowed playlist.
        Set<String> artistsForGenre = db.getArtistsForGenre(genre);
        if (access_playlists == null) {
            return artistsForGenre;
        }
        Set<String> accessibleArtists = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        Multimap<String, RennoRenSong> playlistSongs = db.getPlaylistSongs();
        for (String playlistPersistentId : access_playlists) {
            for (RennoRenSong song : playlistSongs.get(playlistPersistentId)) {
                if (artistsForGenre.contains(song.artist)) {
                    accessibleArtists.add(song.artist);
                }
            }
        }
        return accessibleArtists;
    }

    public Set<String> getAccessibleGenres() {
        List<String> access_playlists = group.getAccessPlaylists();
        if (access_playlists == null) {
            return db.getGenres();
        }
        // Genres are taken straight from the allowed playlists' songs, with no database lookup to
        // intersect.
        Set<String> accessibleGenres = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        Multimap<String, RennoRenSong> playlistSongs = db.getPlaylistSongs();
        for (String playlistPersistentId : access_playlists) {
            for (RennoRenSong song : playlistSongs.get(playlistPersistentId)) {
                accessibleGenres.add(song.genre);
            }
        }
        return accessibleGenres;
    }
}
