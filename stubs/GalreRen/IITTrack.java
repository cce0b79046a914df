/*
 * Stand-in for a track of the iTunes COM binding. The empty library hands out none.
 */
package GalreRen;

public class IITTrack {
	private int rating;

	public void rating(int rating) {
		// Only kept in a field, where iTunes would set the track's rating.
		this.rating = rating;
	}
}
