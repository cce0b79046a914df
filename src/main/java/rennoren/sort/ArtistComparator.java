/*
 * Orders songs by artist, ignoring case, and reverses the order unless ascending; equal artists
 * fall back to album order, then to track number, all in the same direction.
 */
package rennoren.sort;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public class ArtistComparator extends SongComparator {
	public ArtistComparator(Dir dir) {
		super(dir, new AlbumComparator(dir));
	}

	public int compareInternal(RennoRenSong song0, RennoRenSong song1) {
		if (dir == Dir.ASC) {
			return song0.artist.compareToIgnoreCase(song1.artist);
		} else {
			return song1.artist.compareToIgnoreCase(song0.artist);			
		}
	}
}
