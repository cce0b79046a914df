/*
 * Stand-in for the track collection of the iTunes COM binding: an empty library, so no persistent
 * id is found.
 */
package GalreRen;

public class IITTrackCollection {
	public IITTrack itemByPersistentID(int highID, int lowID) {
		// Ignores both ids and always gives null, unlike iTunes, which returns the matching track.
		return null;
	}
}
