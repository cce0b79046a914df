/*
 * Third pass: links song IDs to playlists. When the key "Playlist Persistent ID" is seen directly
 * in a playlist dict, the next value is kept as the current playlist. After that, each integer
 * under that playlist's item dicts is passed to db.addPlaylistSong along with that ID. This relies
 * on the ID key coming before the items array in each playlist dict.
 */
package rennoren.xml;

import java.util.Stack;

import org.xml.sax.SAXException;

import rennoren.db.MusicDatabase;

public class PlaylistProcessor extends XMLHandler {

    private boolean incomingPlaylistPersistentId = false;
    private String currentPlaylistPersistentId;
    private static final Stack<String> playlistNamePath = new Stack<String>();
    static {
        playlistNamePath.add("plist");
        playlistNamePath.add("dict");
        playlistNamePath.add("array");
        playlistNamePath.add("dict");
        playlistNamePath.add("key");
    }

    private static final Stack<String> playlistItemsPath;
    static {
        // Drops "key" and adds three elements, giving plist/dict/array/dict/array/dict/integer: an
        // integer inside one item dict of a playlist's items array.
        playlistItemsPath = (Stack<String>) playlistNamePath.clone();
        playlistItemsPath.pop();
        playlistItemsPath.add("array");
        playlistItemsPath.add("dict");
        playlistItemsPath.add("integer");
    }
    private static final Stack<String> playlistsPath;
    static {
        // Two pops leave plist/dict/array, the array that holds the playlist dicts.
        playlistsPath = (Stack<String>) playlistNamePath.clone();
        playlistsPath.pop();
        playlistsPath.pop();
    }

    private MusicDatabase db;


    PlaylistProcessor(MusicDatabase db) {
		this.db = db;
    }



    public void processValue() {
        if (path.equals(playlistNamePath) && value.equals("Playlist Persistent ID")) {
            incomingPlaylistPersistentId = true;
        } else if (incomingPlaylistPersistentId) {
            // This is the value element that follows the ID key, because each key's end sets the
            // flag and the very next element end consumes it.
            currentPlaylistPersistentId = value;
            incomingPlaylistPersistentId = false;
        } else if (path.equals(playlistItemsPath)) {
        	// The current ID is never cleared between playlists, so an item is filed under the
        	// last ID read.
        	db.addPlaylistSong(currentPlaylistPersistentId, value);
        }

    }



    public void endElement(String namespace, String localname, String qname) throws SAXException {
        super.endElement(namespace, localname, qname);
        if (path.equals(playlistsPath) && qname.equals("dict")) {

        }
    }

}
