/*
 * Keeps an in-memory index of a music library for browsing by genre, artist and album, for
 * playlists and for search. addSong files each song into a master list, two id maps,
 * case-insensitive name sets and several multimaps keyed by genre, artist, album or a joined
 * artist-and-album key. Browse queries treat "All" as no filter, pick one prebuilt collection for
 * the selection, copy it into a fresh list and sort that list with a comparator from
 * ComparatorFactory. Playlists are held as id-to-name and id-to-songs maps, except the DJ
 * playlist, whose songs live in one ordered list per session id.
 */
package rennoren.db;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

import rennoren.RennoRenSong;
import rennoren.sort.ComparatorFactory;

public class MusicDatabase {

    /**
     * Marker value meaning no filter for a genre, artist or album argument.
     */
    private static final String ALL = "All";
    /**
     * Case-insensitive ordering merges names that differ only in case, keeping the first spelling
     * added, and keeps them sorted for display.
     */
    private TreeSet<String> genres = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private TreeSet<String> artists = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private TreeSet<String> albums = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private List<RennoRenSong> songs = new ArrayList<RennoRenSong>(100);
    private HashMap<String, RennoRenSong> songsById = new HashMap<String, RennoRenSong>();
    private HashMap<String, RennoRenSong> songsByPersistentId = new HashMap<String, RennoRenSong>();
    /**
     * HashMultimap keeps a set per key, so a repeated pair is stored once; its keys match exactly,
     * unlike the case-insensitive name sets.
     */
    private Multimap<String, String> genreArtists = HashMultimap.create();
    private Multimap<Object, String> artistAlbums = HashMultimap.create();
    private Multimap<Object, String> genreAlbums = HashMultimap.create();
    /**
     * Keyed by the joined string from key(artist, album).
     */
    private Multimap<Object, RennoRenSong> artistAlbumSongs = HashMultimap.create();
    private Multimap<Object, RennoRenSong> artistSongs = HashMultimap.create();
    private Multimap<Object, RennoRenSong> genreSongs = HashMultimap.create();
    private Multimap<Object, RennoRenSong> albumSongs = HashMultimap.create();
    // Map of PlaylistPersistentID -> Playlist name
    private Map<String, String> playlists = new HashMap<String, String>();
    // Map of PlaylistPersistentID -> RennoRenSong object
    private Multimap<String, RennoRenSong> playlistSongs = HashMultimap.create();
    /**
     * ArrayListMultimap keeps order and duplicates, giving each session its own ordered DJ queue.
     */
    private ListMultimap<String, RennoRenSong> iTunesDjLists = ArrayListMultimap.create();
    private String masterPlaylistID;
    private String ITunesDjPlaylistPersistentId;

    public Set<String> getGenres() {
        return Collections.unmodifiableSortedSet(genres);
    }

    /**
     * For "All" the internal artist set itself is returned, not a copy; otherwise a new sorted
     * set, empty for an unknown genre.
     */
    public Set<String> getArtistsForGenre(String genre) {
        Set<String> s = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        if (genre.equals(ALL)) {
            return artists;
        } else {
            s.addAll(genreArtists.get(genre));
            return s;
        }
    }

    /**
     * A chosen artist wins over the genre: ("Jazz", "X") returns every album of X, whatever its
     * genre. Only when the artist is "All" does the genre select the albums.
     */
    public Set<String> getAlbumsForGenreArtist(String genre, String artist) {
        TreeSet<String> s = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        if (artist.equals(ALL)) {
            if (genre.equals(ALL)) {
                return albums;
            } else {
                s.addAll(genreAlbums.get(genre));
            }
        } else {
            s.addAll(artistAlbums.get(artist));
        }
        return s;
    }

    public RennoRenSong getSong(String songId) {
        return songsById.get(songId);
    }

    public int getNumSongs() {
        return songsById.size();
    }

    public RennoRenSong getSongByPersistentId(String persistentId) {
        return songsByPersistentId.get(persistentId);
    }

    public void setMasterPlaylistID(String playlistID) {
        masterPlaylistID = playlistID;
    }

    public String getMasterPlaylistID() {
        return masterPlaylistID;
    }

    public void setITunesDjPlaylistPersistentId(String playlistPersistentId) {
        ITunesDjPlaylistPersistentId = playlistPersistentId;
    }

    public String getITunesDjPlaylistPersistentId() {
        return ITunesDjPlaylistPersistentId;
    }

    public Map<String, String> getPlaylists() {
        return playlists;
    }

    /**
     * Entries are ordered by playlist name with String.compareTo, which is case-sensitive, so
     * "Zed" sorts before "abc".
     */
    public ArrayList<Map.Entry> getSortedPlaylists() {
        ArrayList as = new ArrayList(playlists.entrySet());
        Collections.sort(as, new Comparator() {

            public int compare(Object o1, Object o2) {
                Map.Entry e1 = (Map.Entry) o1;
                Map.Entry e2 = (Map.Entry) o2;
                String first = (String) e1.getValue();
                String second = (String) e2.getValue();
                return first.compareTo(second);
            }
        });
        return as;
    }

    /**
     * Each of the eight combinations of "All" maps to one index; when two or three fields are
     * chosen, only the artist-and-album, album or artist index is used, so the genre does not
     * narrow those results. Multimap.get returns an empty collection for a missing key, so c is
     * never null.
     */
    public List<RennoRenSong> getAlbumSongs(String genre, String artist, String album,
                                             String sort, RennoRenSong.Dir dir) {
        // Start by getting the smallest set of songs, as a Collection...
        Collection<RennoRenSong> c;
        if (genre.equals(ALL) && artist.equals(ALL) && album.equals(ALL)) {
            // If nothing selected, return anything
            c = songs;
        } else if (genre.equals(ALL) && artist.equals(ALL)) {
            // Album is selected, but nothing else
            c = albumSongs.get(album);
        } else if (genre.equals(ALL) && album.equals(ALL)) {
            // Artist is selected, but nothing else
            c = artistSongs.get(artist);
        } else if (artist.equals(ALL) && album.equals(ALL)) {
            // Genre is selected, but nothing else
            c = genreSongs.get(genre);
        } else if (genre.equals(ALL)) {
            // Artist+album selected, but no genre
            c = artistAlbumSongs.get(key(artist, album));
        } else if (artist.equals(ALL)) {
            // Genre+album selected, but no artist
            c = albumSongs.get(album);
        } else if (album.equals(ALL)) {
            // Genre+artist selected, but no album
            c = artistSongs.get(artist);
        } else {
            // All selected
            c = artistAlbumSongs.get(key(artist, album));
        }

        // Copying keeps the sort away from the index and gives the unordered multimap values a
        // list order.
        List<RennoRenSong> list = new ArrayList<RennoRenSong>(c.size());
        list.addAll(c);
        sort(list, sort, dir);
        return list;
    }

    public void prependSongToItunesDj(String sessionId, String songId) {
        // ArrayListMultimap.get returns a live list that creates the session's entry on first add;
        // the song goes to position 0. A songId not in songsById adds a null entry.
        iTunesDjLists.get(sessionId).add(0, songsById.get(songId));
    }

    public void appendSongToItunesDj(String sessionId, String songId) {
        iTunesDjLists.get(sessionId).add(songsById.get(songId));
    }

    /**
     * Playlists other than the DJ one are always sorted; the DJ list keeps its queue order unless
     * a sort key is given.
     */
    public List<RennoRenSong> getPlaylist(String playlistPersistentId, String sort,
                                           RennoRenSong.Dir dir, String sessionId) {
        boolean sortList = true;
        Collection<RennoRenSong> c;
        // While the DJ id is null it never equals a requested id, so every request takes the
        // normal playlist path.
        if (playlistPersistentId.equals(ITunesDjPlaylistPersistentId)) {
            c = iTunesDjLists.get(sessionId);
            sortList = sort != null;
        } else {
            c = playlistSongs.get(playlistPersistentId);
        }

        List<RennoRenSong> list = new ArrayList<RennoRenSong>(c.size());
        list.addAll(c);
        if (sortList) {
            sort(list, sort, dir);
        }
        return list;
    }

    public String getPlaylistName(String playlistPersistentId) {
        return playlists.get(playlistPersistentId);
    }

    /**
     * Songs must be added before playlists reference them, since addPlaylistSong looks ids up
     * here. A blank genre, artist or album skips that field's indexes, and genreArtists is filled
     * only when both genre and artist are present. Adding a song with an existing id appends it to
     * songs again while the id maps keep the newer object.
     */
    public void addSong(RennoRenSong song) {
        songs.add(song);
        songsById.put(song.id, song);
        songsByPersistentId.put(song.persistentId, song);

        if (StringUtils.isNotBlank(song.genre)) {
            genres.add(song.genre);
            if (StringUtils.isNotBlank(song.album)) {
                genreAlbums.put(song.genre, song.album);
            }
            genreSongs.put(song.genre, song);
        }
        if (StringUtils.isNotBlank(song.artist)) {
            artists.add(song.artist);
            if (StringUtils.isNotBlank(song.genre)) {
                genreArtists.put(song.genre, song.artist);
            }
            artistSongs.put(song.artist, song);
            if (StringUtils.isNotBlank(song.album)) {
                artistAlbums.put(song.artist, song.album);
                artistAlbumSongs.put(key(song.artist, song.album), song);
            }
        }
        if (StringUtils.isNotBlank(song.album)) {
            albums.add(song.album);
            albumSongs.put(song.album, song);
        }
    }

    /**
     * Joins parts with '^', e.g. key("Queen", "Jazz") gives "Queen^Jazz"; addSong and
     * getAlbumSongs both build keys this way, so they must stay in step.
     */
    private Object key(String... s) {
        return StringUtils.join(s, '^');
    }

    private void sort(List<RennoRenSong> list, String sort, RennoRenSong.Dir dir) {
        Collections.sort(list, ComparatorFactory.getComparator(sort, dir));
    }

    public void addPlaylist(String playlistPersistentId, String playlistName) {
        playlists.put(playlistPersistentId, playlistName);
    }

    public void addPlaylistSong(String playlistPersistentId, String songID) {
        // Song ids not yet added are dropped without notice.
        if (songsById.containsKey(songID)) {
            playlistSongs.put(playlistPersistentId, songsById.get(songID));
        }
    }

    public Multimap<String, RennoRenSong> getPlaylistSongs() {
        // Read-only view; later additions show through it.
        return Multimaps.unmodifiableMultimap(playlistSongs);
    }

    public List<RennoRenSong> searchForSong(String searchStr, String sort,
                                             RennoRenSong.Dir dir) {
        // The TreeSet sorts as it fills, so no separate sort is needed, but songs the comparator
        // ranks equal collapse to the first one found.
        Collection<RennoRenSong> results = new TreeSet<RennoRenSong>(ComparatorFactory.getComparator(sort, dir));
        for (RennoRenSong song : songs) {
            if (songMatch(song, searchStr)) {
                results.add(song);
            }
        }
        List<RennoRenSong> list = new ArrayList<RennoRenSong>(results.size());
        list.addAll(results);
        return list;
    }

    /**
     * Case-insensitive substring match on album, artist and name only; a null field gives false
     * for that field, and an empty search string matches any non-null field.
     */
    private boolean songMatch(RennoRenSong song, String searchStr) {
        if (StringUtils.containsIgnoreCase(song.album, searchStr)) {
            return true;
        }
        if (StringUtils.containsIgnoreCase(song.artist, searchStr)) {
            return true;
        }
        if (StringUtils.containsIgnoreCase(song.name, searchStr)) {
            return true;
        }
        return false;
    }
}
