/*
 * Reuses the artist, then album, then track-number chain unchanged, as the factory's result for a
 * null sort key.
 */
package rennoren.sort;

import rennoren.RennoRenSong.Dir;

public class DefaultComparator extends ArtistComparator {
	public DefaultComparator(Dir dir) {
		super(dir);
	}
}
