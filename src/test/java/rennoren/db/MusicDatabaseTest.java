/*
 * Builds a small in-memory music database of five songs and one playlist and checks browsing by
 * genre, artist and album, each sort order with its tie breaks, and search. It also checks the DJ
 * queue kept for each session, and how PermissionsHandler limits a group to its access playlists.
 * Each test builds its own database through database(), so none of them depends on another.
 */
package rennoren.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;
import rennoren.user.Group;

public class MusicDatabaseTest {

	/**
	 * Builds a song with only the fields the database sorts and filters on; the persistent ID is
	 * the ID prefixed with "P".
	 */
	private static RennoRenSong song(String id, String name, String artist, String album, String genre, Integer track,
			String rating) {
		RennoRenSong song = new RennoRenSong();
		song.id = id;
		song.persistentId = "P" + id;
		song.name = name;
		song.artist = artist;
		song.album = album;
		song.genre = genre;
		song.trackNumber = track;
		song.rating = rating;
		return song;
	}

	/**
	 * Songs 1 and 4 have artist "Beta" and song 2 has "beta". Song 2 has no track number and a
	 * blank rating, and song 5 has an empty artist, album and genre.
	 */
	private static MusicDatabase database() {
		MusicDatabase db = new MusicDatabase();
		db.addSong(song("1", "delta", "Beta", "Two", "Rock", 2, "60"));
		db.addSong(song("2", "Alpha", "beta", "One", "Rock", null, ""));
		db.addSong(song("3", "charlie", "Alpha", "Zed", "Jazz", 1, "100"));
		db.addSong(song("4", "bravo", "Beta", "Two", "Pop", 1, "60"));
		db.addSong(song("5", "echo", "", "", "", 4, "20"));
		db.addPlaylist("PL1", "Mine");
		db.addPlaylistSong("PL1", "3");
		db.addPlaylistSong("PL1", "1");
		// No song has the ID 99; the playlist results below hold only 3 and 1, so it is expected
		// to be left out.
		db.addPlaylistSong("PL1", "99");
		return db;
	}

	private static List<String> ids(List<RennoRenSong> songs) {
		List<String> ids = new ArrayList<String>();
		for (RennoRenSong song : songs) {
			ids.add(song.id);
		}
		return ids;
	}

	@Test
	public void selectsByGenreArtistAndAlbum() {
		MusicDatabase db = database();
		// Genres and artists come back sorted, and song 5's empty genre and artist are not listed.
		assertEquals(Arrays.asList("Jazz", "Pop", "Rock"), new ArrayList<String>(db.getGenres()));
		assertEquals(Arrays.asList("Alpha", "Beta"), new ArrayList<String>(db.getArtistsForGenre("All")));
		// "Beta" and "beta" are one artist in the sorted sets
		assertEquals(1, db.getArtistsForGenre("Rock").size());
		assertEquals(Arrays.asList("Two"), new ArrayList<String>(db.getAlbumsForGenreArtist("Pop", "All")));
		// an artist makes the genre count for nothing
		assertEquals(Arrays.asList("Two"), new ArrayList<String>(db.getAlbumsForGenreArtist("Jazz", "Beta")));
		// With no sort order the songs come in the same order as the artist sort below: empty
		// artist (5), Alpha (3), beta on album One (2), then Beta on Two by track, 4 (track 1)
		// before 1 (track 2).
		assertEquals(Arrays.asList("5", "3", "2", "4", "1"), ids(db.getAlbumSongs("All", "All", "All", null, null)));
		assertEquals(Arrays.asList("4", "1"), ids(db.getAlbumSongs("All", "All", "Two", null, null)));
		// Case is ignored by name: Alpha (2) before delta (1).
		assertEquals(Arrays.asList("2", "1"), ids(db.getAlbumSongs("Rock", "All", "All", "name", Dir.ASC)));
		assertEquals(Arrays.asList("4", "1"), ids(db.getAlbumSongs("Jazz", "Beta", "All", null, null)));
		assertEquals(Arrays.asList("4", "1"), ids(db.getAlbumSongs("All", "Beta", "Two", null, null)));
		// Name descending gives delta (1) before charlie (3).
		assertEquals(Arrays.asList("1", "3"), ids(db.getPlaylist("PL1", "name", Dir.DESC, "session")));
		// The search ignores case and matches song 3 by its artist and song 2 by its name.
		assertEquals(Arrays.asList("3", "2"), ids(db.searchForSong("ALPHA", null, null)));
	}

	@Test
	public void sortsByEachOrderWithItsTieBreaks() {
		MusicDatabase db = database();
		// Ignoring case, the names run Alpha (2), bravo (4), charlie (3), delta (1), echo (5).
		assertEquals(Arrays.asList("2", "4", "3", "1", "5"), ids(db.getAlbumSongs("All", "All", "All", "name", Dir.ASC)));
		assertEquals(Arrays.asList("5", "1", "3", "4", "2"), ids(db.getAlbumSongs("All", "All", "All", "name", Dir.DESC)));
		// artist, then album, then track number
		assertEquals(Arrays.asList("5", "3", "2", "4", "1"), ids(db.getAlbumSongs("All", "All", "All", "artist", Dir.ASC)));
		// The exact reverse of the ascending artist order, tie breaks included: 5, 3, 2, 4, 1
		// turns into 1, 4, 2, 3, 5.
		assertEquals(Arrays.asList("1", "4", "2", "3", "5"), ids(db.getAlbumSongs("All", "All", "All", "artist", Dir.DESC)));
		// Albums run empty (5), One (2), Two, with 4 (track 1) before 1 (track 2), then Zed (3).
		assertEquals(Arrays.asList("5", "2", "4", "1", "3"), ids(db.getAlbumSongs("All", "All", "All", "album", Dir.ASC)));
		// genre, then artist
		assertEquals(Arrays.asList("5", "3", "4", "2", "1"), ids(db.getAlbumSongs("All", "All", "All", "genre", Dir.ASC)));
		// a missing track number counts as 0
		assertEquals(Arrays.asList("2", "3", "4", "1", "5"), ids(db.getAlbumSongs("All", "All", "All", "trackNumber", Dir.ASC)));
		// ascending rating puts the best rated first; a blank rating counts as 0
		assertEquals(Arrays.asList("3", "1", "4", "5", "2"), ids(db.getAlbumSongs("All", "All", "All", "rating", Dir.ASC)));
		assertEquals("2", ids(db.getAlbumSongs("All", "All", "All", "rating", Dir.DESC)).get(0));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnUnknownSortOrder() {
		// "size" is not a sort order the database knows.
		database().getAlbumSongs("All", "All", "All", "size", Dir.ASC);
	}

	@Test
	public void keepsTheDjQueueOfEachSessionInOrder() {
		MusicDatabase db = database();
		// The DJ queue is named by its persistent ID and then fetched with getPlaylist under that
		// ID, for one session.
		db.setITunesDjPlaylistPersistentId("DJ");
		db.appendSongToItunesDj("a", "1");
		db.appendSongToItunesDj("a", "3");
		db.prependSongToItunesDj("a", "4");
		// The prepended 4 comes before 1 and 3, which keep the order they were appended in; sorted
		// by name the queue reads bravo (4), charlie (3), delta (1).
		assertEquals(Arrays.asList("4", "1", "3"), ids(db.getPlaylist("DJ", null, null, "a")));
		assertEquals(Arrays.asList("4", "3", "1"), ids(db.getPlaylist("DJ", "name", Dir.ASC, "a")));
		// Session "b" added nothing, so its queue is empty: each session has a queue of its own.
		assertTrue(db.getPlaylist("DJ", null, null, "b").isEmpty());
	}

	@Test
	public void restrictsAGroupToItsAccessPlaylists() {
		MusicDatabase db = database();
		PermissionsHandler handler = new PermissionsHandler(db);
		Group group = new Group("Some");
		group.setHasAccess(true);
		group.setAccessPlaylists(Arrays.asList("PL1"));
		// The handler is not given the group again below, so changes made later to the group are
		// expected to count at once.
		handler.setGroup(group);
		assertTrue(handler.canAccessPlaylist("PL1"));
		assertFalse(handler.canAccessPlaylist("PL2"));
		// Song 3 is in PL1 and song 4 is not.
		assertTrue(handler.canAccessSong(db.getSong("3")));
		assertFalse(handler.canAccessSong(db.getSong("4")));
		List<RennoRenSong> songs = db.getAlbumSongs("All", "All", "All", null, null);
		// Filters the list in place, leaving the accessible songs in their default order.
		handler.filterOutUnaccessibleSongs(songs);
		assertEquals(Arrays.asList("3", "1"), ids(songs));
		// Only genres, artists and albums of reachable songs are listed: Jazz and Zed from song 3,
		// Rock and Two from song 1.
		assertEquals(Arrays.asList("Jazz", "Rock"), new ArrayList<String>(handler.getAccessibleGenres()));
		assertEquals(Arrays.asList("Alpha"), new ArrayList<String>(handler.getAccessibleArtistsForGenre("Jazz")));
		assertEquals(Arrays.asList("Two", "Zed"), new ArrayList<String>(handler.getAccessibleAlbumsForGenreArtist("All", "All")));

		// Without access the group loses its playlists too, whatever it lists.
		group.setHasAccess(false);
		assertFalse(handler.canAccessPlaylist("PL1"));
		assertTrue(handler.getAccessibleGenres().isEmpty());
		group.setHasAccess(true);
		// A null list of access playlists lifts the limit, so song 4 can be reached again.
		group.setAccessPlaylists(null);
		assertTrue(handler.canAccessSong(db.getSong("4")));
	}
}
