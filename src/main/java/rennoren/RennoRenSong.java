package rennoren;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jaudiotagger.audio.AudioFileIO;

/**
 * One track of the iTunes library, as SongItemsProcessor reads it.
 */
public class RennoRenSong {
	/**
	 * Sort direction. A URL dir digit of "0" means ASC.
	 */
	public enum Dir {
		ASC, DESC
	}

	private static final String LOCATION_PREFIX = "file://localhost";

	public String id;
	public String persistentId;
	public String format;
	public String name;
	public Integer trackNumber;
	public String artist;
	public String album;
	public String genre;
	public String rating;
	public String location;
	// Every library track can be rated; RateItemAction checks the group
	public boolean canRate = true;

	/**
	 * The file that the iTunes Location URL names, e.g. file://localhost/Music/My%20Song.mp3
	 */
	public File getFile() {
		String path = location.startsWith(LOCATION_PREFIX) ? location.substring(LOCATION_PREFIX.length()) : location;
		try {
			// '+' is a plain character in these URLs, not an escaped space
			return new File(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The bytes of the embedded artwork; throws where the file has none.
	 */
	public byte[] getCover() throws Exception {
		// Any failure to read the file, its tag or its artwork is passed to the caller.
		return AudioFileIO.read(getFile()).getTag().getFirstArtwork().getBinaryData();
	}
}
