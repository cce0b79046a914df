/*
 * Turns a sort key string and a direction into a song comparator. The constructor of each returned
 * comparator builds its own tie-break chain.
 */
package rennoren.sort;

import java.util.Comparator;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public class ComparatorFactory {

	public static final String SORTBY_NAME = "name";
	public static final String SORTBY_ARTIST = "artist";
	public static final String SORTBY_ALBUM = "album";
	public static final String SORTBY_GENRE = "genre";
	public static final String SORTBY_RATING = "rating";
	public static final String SORTBY_TRACKNUMBER = "trackNumber";
	
	public static Comparator<RennoRenSong> getComparator(String sort, Dir dir) {
		// A null direction means ascending. A null key gives the default artist, album and track
		// order. Keys match case-sensitively, so "trackNumber" is accepted, while "tracknumber" or
		// an unknown key such as "year" throws IllegalArgumentException carrying the key.
		if (dir == null) {
			dir = Dir.ASC;
		}
		if (sort == null) {
			return new DefaultComparator(dir);
		}
		if (sort.equals(SORTBY_TRACKNUMBER)) {
			return new TrackNumberComparator(dir);
		} else if (sort.equals(SORTBY_NAME)) {
			return new NameComparator(dir);
		} else if (sort.equals(SORTBY_ARTIST)) {
			return new ArtistComparator(dir);
		} else if (sort.equals(SORTBY_ALBUM)) {
			return new AlbumComparator(dir);
		} else if (sort.equals(SORTBY_GENRE)) {
			return new GenreComparator(dir);
		} else if (sort.equals(SORTBY_RATING)) {
			return new RatingComparator(dir);
		} else {
			throw new IllegalArgumentException(sort);
		}
	}
}
