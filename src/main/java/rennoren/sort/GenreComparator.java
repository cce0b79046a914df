/*
 * Orders songs by genre, ignoring case, and reverses the order unless ascending; equal genres fall
 * back to artist, album and track number.
 */
package rennoren.sort;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public class GenreComparator extends SongComparator {
	public GenreComparator(Dir dir) {
		super(dir, new ArtistComparator(dir));
	}

	public int compareInternal(RennoRenSong song0, RennoRenSong song1) {
		if (dir == Dir.ASC) {
			return song0.genre.compareToIgnoreCase(song1.genre);
		} else {
			return song1.genre.compareToIgnoreCase(song0.genre);			
		}
	}
}
