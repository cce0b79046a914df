/*
 * Orders songs by name, ignoring case, and reverses the order unless ascending; with no
 * tie-breaker, equal names compare as 0.
 */
package rennoren.sort;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public class NameComparator extends SongComparator {
	public NameComparator(Dir dir) {
		super(dir);
	}

	public int compareInternal(RennoRenSong song0, RennoRenSong song1) {
		if (dir == Dir.ASC) {
			return song0.name.compareToIgnoreCase(song1.name);
		} else {
			return song1.name.compareToIgnoreCase(song0.name);			
		}
	}
}
