/*
 * Handles rating requests at /rateItem. It looks the song up by persistent ID, checks that the
 * caller's group may rate, and checks that the rating is one of six allowed values. It then writes
 * the rating through one of three routes chosen by the host platform: an AppleScript against
 * iTunes on Mac, the iTunes API through the GalreRen wrappers on Windows, and a line-by-line
 * rewrite of the library XML file elsewhere. The in-memory song's rating changes only after the
 * chosen route succeeds, so a failed write leaves the cached rating unchanged.
 */
package rennoren.web.actions;

import AppleScriptExecutor.Execute;

import GalreRen.ClassFactory;
import GalreRen.IITLibraryPlaylist;
import GalreRen.IITTrack;
import GalreRen.IiTunes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.json.JSONException;

import rennoren.Logger;
import rennoren.RennoRenApp;
import rennoren.RennoRenSong;
import rennoren.web.JSONResponse;

public class RateItemAction extends BaseJsonAction {

	/**
	 * Markers matched as substrings of single XML lines; the line carrying the computed-rating
	 * marker is dropped from the record being rated.
	 */
	private static final String TAG_RATING = "<key>Rating</key>";
	private static final String TAG_END_ITEM = "</dict>";
	private static final String TAG_RATING_COMPUTED = "<key>Rating Computed</key><true/>";
	/**
	 * Accepted ratings are multiples of 20 from 0 to 100, so isRatingCorrect rejects a value like
	 * 50.
	 */
	private List<Integer> possibleRatings = Arrays.asList(0, 20, 40, 60, 80, 100);

	@Override
	public String getPattern() {
		return "/rateItem";
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException {

		// songPersistentId drives the database lookup and the Mac and Windows routes, while songId
		// is used only to find the record's Track ID line in the XML file.
		String songPersistentId = request.getParameter("songPersistentId");
		String songId = request.getParameter("songId");

		RennoRenSong song = getApp().getMusicDatabase().getSongByPersistentId(songPersistentId);
		if (song == null) {
			logAction(request, "Trying to rate a song that doesn't exist anymore", Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Error: this song doesn't exist anymore");
		}

		// This runs before the permission check, so a missing or non-numeric rating throws
		// NumberFormatException before any reply is built.
		int newRating = Integer.parseInt(request.getParameter("rating"));

		logAction(request, "Giving song \"" + song.name + "\" a rating of " + newRating);

		if (!user.getGroup().canRate()) {
			logAction(request, "Unauthorized operation", Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		if (!isRatingCorrect(newRating)) {
			logAction(request, "Bad rating number", Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Error: Bad rating number");
		}

		if (RennoRenApp.isMac()) {
			logAction(request, "Calling AppleScript in Mac", Level.DEBUG_INT);
			// The persistent ID is escaped for an AppleScript string literal. The script returns
			// "OK" from inside the loop on the first matching track, so any other result, such as
			// when no track matches, is treated as failure.
			String result = Execute.script("tell application \"iTunes\"\n" +
					"  repeat with myTrack in (every track whose persistent ID is \"" + appleScriptString(songPersistentId) + "\")\n" +
					"      set rating of myTrack to " + newRating + "\n" +
					"\t\treturn \"OK\"\n" +
					"\t\texit repeat\n" +
					"\tend repeat\n" +
					"end tell\n");

			if (!result.equals("OK")) {
				logAction(request, "Problem communicating with iTunes: " + result, Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Server Error: Try again later");
			}

		} else if (RennoRenApp.isWindows()) {
			logAction(request, "Trying to call iTunes API in Windows...", Level.DEBUG_INT);
			IiTunes iTunesApp = ClassFactory.createiTunesApp();
			iTunesApp.librarySource();
			IITLibraryPlaylist masterLib = iTunesApp.libraryPlaylist();

			// The hex persistent ID is split after its eighth digit into a high and a low word.
			// Parsing as long and then casting lets halves above 7FFFFFFF wrap to negative ints;
			// e.g. "80000000000000FF" gives high -2147483648 and low 255.
			int highBits = (int) Long.parseLong(songPersistentId.substring(0, 8), 16);
			int lowBits = (int) Long.parseLong(songPersistentId.substring(8), 16);
			IITTrack track = masterLib.tracks().itemByPersistentID(highBits, lowBits);

			// A null track is treated as a failed lookup, and the rating is left untouched.
			if (track == null) {
				logAction(request, "Problem communicating with iTunes", Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Server Error: Try again later");
			}
			track.rating(newRating);

		} else {
			logAction(request, "Not Mac or Windows, so directly update the XML file", Level.DEBUG_INT);
			// Each request runs on its own copy of this action, so the rewrite locks the class
			synchronized (RateItemAction.class) {
				if (!updateXML(request, songId, newRating)) {
					logAction(request, "Server error", Level.WARN_INT);
					return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Server Error: Try again later");
				}
			}
		}

		// This is reached only after the chosen route succeeded; the cached song stores the rating
		// as a string.
		song.rating = Integer.toString(newRating);
		return new JSONResponse(JSONResponse.ReplyCode.OK);
	}

	/**
	 * Streams the XML library into a sibling .tmp file, editing only the record whose Track ID
	 * line carries songId, then copies the temporary file back over the original. It returns false
	 * if either file cannot be opened or any read, write or copy fails. If no record matches, the
	 * file is rewritten unchanged and true is returned.
	 */
	private boolean updateXML(HttpServletRequest request, String songId, int newRating) {
		File XMLFile = getApp().getXMLFile();

		FileReader fr;
		try {
			fr = new FileReader(XMLFile);
		} catch (FileNotFoundException ex) {
			logAction(request, "Could not open XML config file " + XMLFile, Level.WARN_INT);
			return false;
		}
		BufferedReader in = new BufferedReader(fr);

		File tmpFile = new File(XMLFile + ".tmp");
		FileWriter fw;
		try {
			fw = new FileWriter(tmpFile);
		} catch (IOException ex) {
			logAction(request, "Could not create temporary XML file " + tmpFile, Level.WARN_INT);
			IOUtils.closeQuietly(in);
			return false;
		}
		PrintWriter pw = new PrintWriter(fw);

		InputStream fileStream = null;
		OutputStream outputStream = null;

		// recordFound is set on the matching Track ID line, ratingFound once that record's Rating
		// line is rewritten, and goToEnd at the record's first closing dict, after which lines are
		// copied verbatim.
		boolean recordFound = false;
		boolean ratingFound = false;
		boolean goToEnd = false;

		try {
			String line;
			while ((line = in.readLine()) != null) {

				if (!goToEnd) {

					// The closing integer tag is part of the search string, so songId 12 does not
					// match Track ID 123.
					if (line.indexOf("<key>Track ID</key><integer>" + songId + "</integer>") != -1) {
						// Found song record
						recordFound = true;

					} else if (recordFound) {

						// This assumes the key and its value share one line. replaceFirst swaps
						// only the first integer on it; e.g. <integer>60</integer> becomes
						// <integer>80</integer> for rating 80.
						if (line.indexOf(TAG_RATING) != -1) {
							// Found rating tag. Modify it
							line = line.replaceFirst("<integer>\\d+</integer>", "<integer>" + newRating + "</integer>");
							ratingFound = true;

						} else if (line.indexOf(TAG_RATING_COMPUTED) != -1) {
							// Drop the computed rating marker
							continue;

						} else if (line.indexOf(TAG_END_ITEM) != -1) {

							// The new Rating line is printed before the closing dict line itself,
							// which keeps it inside the record.
							if (!ratingFound) {
								// Song has no rating assigned. Add it
								pw.println("\t\t\t" + TAG_RATING + "<integer>" + newRating + "</integer>");
							}

							// Copy the rest of the XML file unchanged
							// to the temporary file
							goToEnd = true;
						}
					}
				}

				// Write read line to output file
				pw.println(line);
			}
			// Closing the writer flushes the temporary file, so the copy below reads its full
			// contents.
			fr.close();
			fw.close();

			// Copy temporary file to original
			outputStream = new FileOutputStream(XMLFile);
			fileStream = new FileInputStream(tmpFile);
			IOUtils.copy(fileStream, outputStream);

		} catch (IOException e) {
			// Any read, write or copy failure ends the update with false, which the caller turns
			// into a server error.
			Logger.warn("Could not update XML file");
			return false;

		} finally {
			// closeQuietly ignores nulls and close errors, so this cleanup works whichever streams
			// were opened, including those already closed above.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(pw);
			IOUtils.closeQuietly(fileStream);
			IOUtils.closeQuietly(outputStream);
		}

		return true;
	}

	private boolean isRatingCorrect(int rating) {
		return possibleRatings.contains(rating);
	}

	/**
	 * Backslashes are escaped before double quotes so the backslashes added for quotes are not
	 * doubled again; e.g. a"b becomes a\"b.
	 */
	private static String appleScriptString(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}
