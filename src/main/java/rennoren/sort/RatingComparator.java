/*
 * Orders songs by their rating string parsed as an integer, with an empty rating counted as 0 and
 * no tie-breaker.
 */
package rennoren.sort;

import rennoren.RennoRenSong;
import rennoren.RennoRenSong.Dir;

public class RatingComparator extends SongComparator {
	public RatingComparator(Dir dir) {
		super(dir);
	}

	public int compareInternal(RennoRenSong song0, RennoRenSong song1) {
		int rating0 = 0;
		int rating1 = 0;
		if (!song0.rating.equals("")) {
			rating0 = Integer.parseInt(song0.rating);
		}
		if (!song1.rating.equals("")) {
			rating1 = Integer.parseInt(song1.rating);
		}
		// Ascending puts higher ratings first: ratings 5 and 3 give 3 - 5 = -2, so the 5-rated
		// song sorts ahead; other directions put lower ratings first.
		if (dir == Dir.ASC) {
			return rating1 - rating0;
		} else {
			return rating0 - rating1;
		}
	}
}
