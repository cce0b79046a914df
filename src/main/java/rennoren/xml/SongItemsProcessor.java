/*
 * First pass: turns each track dict in the library into a RennoRenSong and adds it to the
 * database. A "Track ID" key directly inside a track dict (plist/dict/dict/dict) starts a track.
 * After that, each known key sets its incoming flag, and the value that follows is stored in the
 * matching field. The Location value also gives the file format from its extension, and only mp3
 * and m4a are kept. When a dict closes while a track is being processed, the song is built and
 * added, and resetVars clears all per-track state. resetVars must also be called before parsing
 * starts.
 */
package rennoren.xml;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

import rennoren.RennoRenSong;
import rennoren.db.MusicDatabase;

public class SongItemsProcessor extends XMLHandler {

    private MusicDatabase db;

    /**
     * Each incoming flag means the next element value belongs to that field; it is cleared once
     * the value has been stored.
     */
    protected boolean incomingTrackID;
    protected String trackID;
    protected boolean incomingPersistentId;
    protected String persistentId;
    protected boolean incomingTrackName;
    protected String trackName;
    protected boolean incomingTrackNumber;
    protected String trackNumber;
    protected boolean incomingArtist;
    protected String artist;
    protected boolean incomingAlbum;
    protected String album;
    protected boolean incomingGenre;
    protected String genre;
    protected String kind;
    private boolean incomingTrackType;
    private String trackType;
    protected boolean incomingLocation;
    protected String location;
    protected boolean incomingRating;
    protected String rating;
    protected boolean processTrack;

    /**
     * Compared against the lower-cased extension, so "MP3" and "mp3" are both accepted.
     */
    protected static ArrayList<String> allowedExtensions = new ArrayList<String>();
    static {
        allowedExtensions.add("mp3");
        allowedExtensions.add("m4a");
    }



    SongItemsProcessor(MusicDatabase db) {
		this.db = db;
    }

    /**
     * Clears processTrack as well, so any key seen after a reset is ignored until the next Track
     * ID. trackID is not cleared here; it is overwritten when the next Track ID is read.
     */
    public void resetVars() {
		incomingTrackID = false;
		incomingPersistentId = false;
		persistentId = "";
		incomingTrackName = false;
		trackName = "";
		incomingTrackNumber = false;
		trackNumber = "";
		incomingArtist = false;
		artist = "";
		incomingAlbum = false;
		album = "";
		incomingGenre = false;
		genre = "";
		kind = "";
		incomingTrackType = false;
		trackType = "";
		incomingLocation = false;
		location = "";
		incomingRating = false;
		rating = "";
        processTrack = false;
	}

    /**
     * A key element whose parent is one track dict inside the Tracks dict of the top-level plist
     * dict.
     */
    static protected Stack<String> trackPath = new Stack<String>();
    static {
        trackPath.add("plist");
        trackPath.add("dict");
        trackPath.add("dict");
        trackPath.add("dict");
        trackPath.add("key");
    }

    public void processValue() throws SAXException {
        if (path.equals(trackPath) && value.equals("Track ID")) {
            incomingTrackID = true;
        } else if (incomingTrackID) {
            // Field keys are matched only while processTrack is true, so keys outside track dicts
            // do not set any field.
            processTrack = true;
            trackID = value;
            incomingTrackID = false;
        } else if (processTrack) {
            if (value.equals("Persistent ID")) {
                incomingPersistentId = true;
            } else if (incomingPersistentId) {
                persistentId = value;
                incomingPersistentId = false;
            } else if (value.equals("Name")) {
                incomingTrackName = true;
            } else if (incomingTrackName) {
                trackName = value;
                incomingTrackName = false;
            } else if (value.equals("Track Number")) {
                incomingTrackNumber = true;
            } else if (incomingTrackNumber) {
                trackNumber = value;
                incomingTrackNumber = false;
            } else if (value.equals("Artist")) {
                incomingArtist = true;
            } else if (incomingArtist) {
                artist = value;
                incomingArtist = false;
            } else if (value.equals("Album")) {
                incomingAlbum = true;
            } else if (incomingAlbum) {
                album = value;
                incomingAlbum = false;
            } else if (value.equals("Genre")) {
                incomingGenre = true;
            } else if (incomingGenre) {
                genre = value;
                incomingGenre = false;
            } else if (value.equals("Track Type")) {
                incomingTrackType = true;
            } else if (incomingTrackType) {
                trackType = value;
                incomingTrackType = false;
            } else if (value.equals("Location")) {
                incomingLocation = true;
            } else if (incomingLocation) {
                location = value;
                incomingLocation = false;
                // The text after the last dot, lower-cased. For example, a location ending
                // "Song.M4A" gives "m4a". A location with no dot gives lastIndexOf -1, so the
                // whole location string becomes the kind.
                kind = location.substring(location.lastIndexOf('.') + 1).toLowerCase();
                // Tracks not in mp3 or m4a are dropped, with the fields read so far, so that none
                // reaches the next track.
                if (!allowedExtensions.contains(kind)) {
                    resetVars();
                }
            } else if (value.equals("Rating")) {
                incomingRating = true;
            } else if (incomingRating) {
                rating = value;
                incomingRating = false;
            }
        }
    }


    /**
     * Runs for every closing dict. Only the dict that closes while processTrack is true produces a
     * song, and the reset after it stops the same track from being added twice.
     */
    public void endElement(String namespace, String localname, String qname) throws SAXException {
        super.endElement(namespace, localname, qname);
	      // A track with no Location has no mp3 or m4a file either, so it is dropped too
	      if (qname.equals("dict") && processTrack && !allowedExtensions.contains(kind)) {
	          resetVars();
	      }
	      if (qname.equals("dict") && processTrack) {
	          RennoRenSong songItem = new RennoRenSong();
	          songItem.id = trackID;
	          songItem.persistentId = persistentId;
	          songItem.format = kind;
	          songItem.name = trackName;
	          // A blank track number becomes null; any other value is parsed with new Integer,
	          // which throws NumberFormatException if the text is not a whole number.
	          songItem.trackNumber = StringUtils.isBlank(trackNumber) ? null : new Integer(trackNumber);
	          songItem.artist = artist;
	          songItem.album = album;
	          songItem.genre = genre;
	          songItem.rating = rating;
	          songItem.location = location;
	          db.addSong(songItem);
	          resetVars();
	      }
    }
}
