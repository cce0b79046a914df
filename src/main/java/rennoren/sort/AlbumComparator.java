/*
 * Orders songs by album title, ignoring case, and reverses the order for any direction other than
 * ascending; songs with equal albums fall through to track-number order in the same direction.
 */
package rennoren.sort;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public class AlbumComparator extends SongComparator {
	public AlbumComparator(Dir dir) {
		super(dir, new TrackNumberComparator(dir));
	}

	public int compareInternal(RennoRenSong song0, RennoRenSong song1) {
		if (dir == Dir.ASC) {
			return song0.album.compareToIgnoreCase(song1.album);
		} else {
			return song1.album.compareToIgnoreCase(song0.album);			
		}
	}
}
