/*
 * Loads an iTunes library XML file into a MusicDatabase by parsing the same file three times, each
 * pass with a fresh SAX reader and its own handler. The first pass adds songs, the second
 * registers playlists and the third links songs to playlists, so each pass runs after the data it
 * builds on. Any failure, checked or not, comes out wrapped in a RuntimeException.
 */
package rennoren.xml;

import java.io.File;

import org.xml.sax.XMLReader;

import rennoren.db.MusicDatabase;

public class ITunesMusicDatabaseConfigurer {

	private ITunesMusicDatabaseConfigurer() {
	}

    public static void configure(MusicDatabase db, final File iTunesXML) {
    	final String iTunesXMLLocation = iTunesXML.toURI().toString();
    	try {
	        XMLReader parser = XMLUtil.getParser();
	        SongItemsProcessor songItemsProcessor = new SongItemsProcessor(db);
	        // The handler's fields start out unset, so resetVars gives every field its
	        // empty-string or false start value before the first track is read.
	        songItemsProcessor.resetVars();
	        parser.setContentHandler(songItemsProcessor);
	        parser.parse(iTunesXMLLocation);
	        parser = XMLUtil.getParser();
	        PlaylistsProcessor playlistsProcessor = new PlaylistsProcessor(db);
	        parser.setContentHandler(playlistsProcessor);
	        parser.parse(iTunesXMLLocation);
	        parser = XMLUtil.getParser();
	        PlaylistProcessor playlistProcessor = new PlaylistProcessor(db);
	        parser.setContentHandler(playlistProcessor);
	        parser.parse(iTunesXMLLocation);
    	}
    	catch (Exception e) {
    		throw new RuntimeException(e);
    	}

    }
}
