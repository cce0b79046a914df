/*
 * Base for chained song comparators: a subclass compares one field in compareInternal and may pass
 * a next comparator, which breaks ties with its own field and may in turn have its own next.
 */
package rennoren.sort;

import java.util.Comparator;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public abstract class SongComparator implements Comparator<RennoRenSong> {
	protected Dir dir;
	private SongComparator next;

	public SongComparator(Dir dir) {
		this.dir = dir;
	}
	
	public SongComparator(Dir dir, SongComparator next) {
		this.dir = dir;
		this.next = next;
	}

	/**
	 * Final, so the chain cannot be skipped: only a 0 from compareInternal hands the pair to next,
	 * and a comparator without next returns that 0.
	 */
	public final int compare(RennoRenSong o1, RennoRenSong o2) {
		int result = compareInternal(o1, o2);
		if (result == 0 && next != null) {
			result = next.compare(o1, o2);
		}
		return result;
	}

	public abstract int compareInternal(RennoRenSong o1, RennoRenSong o2);
}
