/*
 * Stand-in for the library playlist of the iTunes COM binding: it holds no tracks.
 */
package GalreRen;

public class IITLibraryPlaylist {
	public IITTrackCollection tracks() {
		// Always a new empty collection, where iTunes gives the library's tracks.
		return new IITTrackCollection();
	}
}
