/*
 * Orders songs by track number, treating a missing number as 0, so untracked songs sort before
 * track 1 when ascending and after the rest otherwise.
 */
package rennoren.sort;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public class TrackNumberComparator extends SongComparator {
	private static final Integer ZERO = new Integer(0);
	public TrackNumberComparator(Dir dir) {
		super(dir);
	}

	public int compareInternal(RennoRenSong song0, RennoRenSong song1) {
		Integer n0 = (song0.trackNumber == null ? ZERO : song0.trackNumber);
		Integer n1 = (song1.trackNumber == null ? ZERO : song1.trackNumber);
		if (dir == Dir.ASC) {
			return n0.compareTo(n1);
		} else {
			return n1.compareTo(n0);			
		}
	}
}
