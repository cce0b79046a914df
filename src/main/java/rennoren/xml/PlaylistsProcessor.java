/*
 * Second pass: reads each playlist dict and decides whether and how to register it. Keys seen in
 * processValue set "incoming" flags so that the next value is captured. The Master and Visible
 * flags are empty true/false elements, so they are read in startElement from the element name
 * instead. When a dict closes, the collected state is flushed: the master and Party Shuffle IDs go
 * to their own db setters, and a playlist is added by ID and name unless it is hidden, of a listed
 * distinguished kind, or Party Shuffle.
 */
package rennoren.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import rennoren.db.MusicDatabase;

public class PlaylistsProcessor extends XMLHandler {


    private MusicDatabase db;

    private boolean incomingPlaylistName = false;
    private String playlistName = null;
    private boolean incomingPlaylistPersistentId = false;
    private String playlistPersistentId = null;
    private boolean incomingMasterFlag = false;
    private boolean playlistIsMaster = false;
    private boolean playlistIsItunesDJ = false;
    private boolean incomingVisibleFlag = false;
    private boolean incomingDistinguishedKind = false;
    /**
     * Set to true only when a persistent ID is read. Visible=false and a listed distinguished kind
     * set it back to false, but only if they come after the ID key, since reading the ID sets it
     * to true again.
     */
    private boolean processPlaylist = false;

    private static final Stack<String> playlistNamePath = new Stack<String>();
    static {
        playlistNamePath.add("plist");
        playlistNamePath.add("dict");
        playlistNamePath.add("array");
        playlistNamePath.add("dict");
        playlistNamePath.add("key");
    }



    /**
     * A Distinguished Kind value equal to any of these four strings keeps the playlist out of
     * db.addPlaylist.
     */
    public static final String DISTINGUISHED_KIND_GENIUS = "26";
    public static final String DISTINGUISHED_KIND_MOVIES = "2";
    public static final String DISTINGUISHED_KIND_MUSIC = "4";
    public static final String DISTINGUISHED_KIND_TVSHOWS = "3";



    PlaylistsProcessor(MusicDatabase db) {
		this.db = db;
    }


    /**
     * The first element that opens after a Master or Visible key is its value element. For
     * example, "<key>Master</key><true/>" sets the flag at the end of the key and marks the
     * playlist as master at the start of true. Any other element only clears the flag.
     */
    public void startElement(String namespace, String localname, String qname, Attributes atts) throws SAXException {
        if (incomingMasterFlag) {
            if(qname.equals("true")) {
            	playlistIsMaster = true;
            }
            incomingMasterFlag = false;
        }
        else if (incomingVisibleFlag) {
            if (qname.equals("false")) {
            	processPlaylist = false;
            }
            incomingVisibleFlag = false;
        }
        super.startElement(namespace, localname, qname, atts);
    }



    public void processValue() {
        if (path.equals(playlistNamePath) && value.equals("Name")) {
            incomingPlaylistName = true;
        } else if (value.equals("Playlist Persistent ID")) {
            incomingPlaylistPersistentId = true;
        } else if (path.equals(playlistNamePath) && value.equals("Master")) {
            incomingMasterFlag = true;
        } else if (path.equals(playlistNamePath) && value.equals("Visible")) {
            incomingVisibleFlag = true;
        } else if (path.equals(playlistNamePath) && value.equals("Party Shuffle")) {
            playlistIsItunesDJ = true;
        } else if (value.equals("Distinguished Kind")) {
            incomingDistinguishedKind = true;
        } else if (incomingDistinguishedKind) {
            if (value.equals(DISTINGUISHED_KIND_GENIUS) || value.equals(DISTINGUISHED_KIND_MOVIES) ||
                value.equals(DISTINGUISHED_KIND_MUSIC) || value.equals(DISTINGUISHED_KIND_TVSHOWS)) {
            	processPlaylist = false;
            }
            incomingDistinguishedKind = false;
        } else if (incomingPlaylistName) {
            playlistName = value;
            incomingPlaylistName = false;
        } else if (incomingPlaylistPersistentId) {
        	processPlaylist = true;
        	playlistPersistentId = value;
            incomingPlaylistPersistentId = false;
        }
    }



    /**
     * Every closing dict triggers the flush, including the item dicts inside a playlist's items
     * array. A playlist with items is therefore added when its first item dict closes. When its
     * own dict then closes, the ID is null and processPlaylist is false, so nothing is added
     * twice. Keys placed after the items array are not applied.
     */
    public void endElement(String namespace, String localname, String qname) throws SAXException {
        super.endElement(namespace, localname, qname);
        if (qname.equals("dict")) {
            if (playlistIsMaster) {
            	db.setMasterPlaylistID(playlistPersistentId);
	            playlistIsMaster = false;
            }
            if (playlistIsItunesDJ) {
            	db.setITunesDjPlaylistPersistentId(playlistPersistentId);
            	playlistIsItunesDJ = false;
            	// Party Shuffle is only recorded through its own setter and is never added as an
            	// ordinary playlist.
            	processPlaylist = false;
            }
            if (processPlaylist) {
                db.addPlaylist(playlistPersistentId, playlistName);
                processPlaylist = false;
            }
            // Clearing these keeps one playlist's name and ID from carrying over to the next dict.
            playlistPersistentId = null;
            playlistName = null;
        }

    }

}
