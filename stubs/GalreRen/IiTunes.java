/*
 * Stand-in for the iTunes application of the iTunes COM binding: it has no library here.
 */
package GalreRen;

public class IiTunes {
	public Object librarySource() {
		// Always null, where iTunes gives its library source.
		return null;
	}

	public IITLibraryPlaylist libraryPlaylist() {
		return new IITLibraryPlaylist();
	}
}
